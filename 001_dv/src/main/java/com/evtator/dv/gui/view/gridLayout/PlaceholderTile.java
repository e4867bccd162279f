package com.evtator.dv.gui.view.gridLayout;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.css.PseudoClass;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

public class PlaceholderTile extends Pane {
    private static final PseudoClass INVALID_PSEUDO_CLASS = PseudoClass.getPseudoClass("invalid");

    /**
     * The placeholder starts as invalid, and the "invalid" pseudo-class follows the value.
     */
    public final SimpleBooleanProperty validProperty = new SimpleBooleanProperty(false);

    public PlaceholderTile() {
        super();

        this.getStyleClass().add("placeholder-tile");
        // Switch the style based on whether we are currently above an invalid or valid drop target
        this.validProperty.addListener((obs, oldVal, newVal) -> pseudoClassStateChanged(INVALID_PSEUDO_CLASS, !newVal));
        pseudoClassStateChanged(INVALID_PSEUDO_CLASS, !validProperty.get());
    }

    public void setPosition(int x, int y) {
        GridPane.setConstraints(this, x, y);
    }

    public void setSize(int size) {
        GridPane.setRowSpan(this, size);
        GridPane.setColumnSpan(this, size);
    }
}
