/*
 * Base view for a single config attribute of a config node: it reads the attribute's read-only
 * flag, value range and description from the node and shows the description as a tooltip.
 * Subclasses add the actual controls and use these fields in their own layouts.
 */
package com.evtator.dv.gui.view.configOption;

import com.evtator.dv.config.DvConfigNodeImmuStruct;
import com.evtator.dv.config.DvConfigTree;

import javafx.scene.control.Tooltip;
import javafx.scene.layout.VBox;

public class BaseConfigOption extends VBox {
    protected DvConfigNodeImmuStruct configNode;
    public final String name;

    DvConfigTree.ValueRange range;
    String description;
    boolean isReadOnly;
    public final boolean isExtraOption;

    public BaseConfigOption(String name, DvConfigNodeImmuStruct configNode) {
        this(name, configNode, false);
    }

    public BaseConfigOption(String name, DvConfigNodeImmuStruct configNode, boolean isExtraOption) {
        super();

        setSpacing(4);

        // General
        this.name = name;
        this.configNode = configNode;
        this.isExtraOption = isExtraOption;

        // Extra options skip the lookups, so their range and description stay null, isReadOnly
        // stays false and no tooltip is installed.
        if (!this.isExtraOption) {
            // Retrieve the required information
            this.isReadOnly = configNode.getAttributeFlags(name, configNode.getAttributeType(name)).contains(DvConfigTree.ConfigFlags.READ_ONLY);
            this.range = configNode.getAttributeRange(name, configNode.getAttributeType(name));
            this.description = configNode.getAttributeDescription(name, configNode.getAttributeType(name));
        }

        // Tooltip
        if (description != null && !description.isEmpty()) {
            Tooltip.install(this, new Tooltip(this.description));
        }

        // Style class
        getStyleClass().add("config-option");
    }
}
