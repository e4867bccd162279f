/*
 * Shows an action button for a boolean config attribute: pressing it sets the attribute to true,
 * and the button text comes from a companion attribute named _<name>Button.
 */
package com.evtator.dv.gui.view.configOption;

import com.evtator.dv.config.DvConfigNodeImmuStruct;
import com.evtator.dv.gui.util.PropertyAttributeListenerConnector;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.scene.control.Button;

public class ButtonConfigOption extends BaseConfigOption {
    private final SimpleBooleanProperty valueProperty = new SimpleBooleanProperty();
    private final SimpleStringProperty labelProperty = new SimpleStringProperty();

    public ButtonConfigOption(String name, DvConfigNodeImmuStruct configNode) {
        super(name, configNode);

        setupBindings();
        setupLayout();
    }

    private void setupBindings() {
        PropertyAttributeListenerConnector.connect(valueProperty, configNode, name);
        PropertyAttributeListenerConnector.connect(labelProperty, configNode, "_" + name + "Button");
    }

    private void setupLayout() {
        TitleLabel label = new TitleLabel(name);
        Button button = new Button();
        // While the value is true the button stays disabled, so the action cannot be triggered
        // again until the value returns to false.
        button.disableProperty().bind(valueProperty);
        button.textProperty().bind(labelProperty);
        button.setOnAction((_event) -> {
            valueProperty.setValue(true);
        });

        getChildren().addAll(label, button);
    }
}
