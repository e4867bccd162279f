/*
 * Placeholder view for config options that no specific view handles; it shows only a label naming
 * the option.
 */
package com.evtator.dv.gui.view.configOption;

import com.evtator.dv.config.DvConfigNodeImmuStruct;

import javafx.scene.control.Label;

public class FallbackConfigOption extends BaseConfigOption {
    public FallbackConfigOption(String name, DvConfigNodeImmuStruct configNode) {
        super(name, configNode);

        getChildren().add(new Label("NO VIEW FOR CONFIG OPTION WITH NAME " + name));
    }
}
