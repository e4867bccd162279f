/*
 * A read-only text field without padding or border, styled as a label, so its text can be selected
 * and copied.
 */
package com.evtator.dv.gui.view;

import javafx.geometry.Insets;
import javafx.scene.control.TextField;
import javafx.scene.layout.Border;

public class SelectableLabel extends TextField {

	public SelectableLabel() {
		this("");
	}

	public SelectableLabel(final String text) {
		super(text);
		setEditable(false);
		setPadding(new Insets(0));
		setOpaqueInsets(new Insets(0));
		// Tab skips it.
		setFocusTraversable(false);
		setBorder(Border.EMPTY);
		getStyleClass().add("selectable-label");
	}
}
