/*
 * Label for option titles: its text passes through camelToSpace and is upper-cased, and every
 * instance gets the option-title style class.
 */
package com.evtator.dv.gui.view.configOption;

import com.evtator.dv.gui.util.TextUtils;

import javafx.scene.control.Label;

public class TitleLabel extends Label {
    public TitleLabel() {
        super();

        init();
    }

    public TitleLabel(String text) {
        super(TextUtils.camelToSpace(text).toUpperCase());

        init();
    }

    private void init() {
        this.getStyleClass().add("option-title");
    }
}
