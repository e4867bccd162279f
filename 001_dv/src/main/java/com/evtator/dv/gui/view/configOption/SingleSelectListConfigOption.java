/*
 * Renders a titled drop-down whose choices come from a comma-separated companion string attribute
 * and whose selection is tied to the option's own attribute. The constructor checks for the
 * companion attribute first, so if it is missing the constructor throws before any control is
 * built.
 */
package com.evtator.dv.gui.view.configOption;

import com.evtator.dv.config.DvConfigNodeImmuStruct;
import com.evtator.dv.config.DvConfigTree;
import com.evtator.dv.gui.util.PropertyAttributeListenerConnector;

import javafx.beans.property.ListProperty;
import javafx.beans.property.SimpleListProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.scene.control.ComboBox;

public class SingleSelectListConfigOption extends BaseConfigOption {
    private final SimpleStringProperty optionsStringProperty = new SimpleStringProperty();
    private final SimpleStringProperty valueProperty = new SimpleStringProperty();
    private final ListProperty<String> optionsProperty = new SimpleListProperty<>(FXCollections.observableArrayList());

    public SingleSelectListConfigOption(String name, DvConfigNodeImmuStruct configNode) {
        super(name, configNode);

        setupBindings();
        setupLayout();
    }

    private void setupBindings() {
        // For an option named mode the companion attribute is _modeListOptions, and it must exist
        // with type STRING.
        String listOptionsName = "_" + name + "ListOptions";

        if (!configNode.attributeExists(listOptionsName, DvConfigTree.ValueType.STRING)) {
            throw new RuntimeException("Tried to render element as ListOptions, however the list options modifier does not exist");
        }

        // Added before the connector call so the string is split whenever it arrives. Each change
        // clears and refills the list, and the parts are not trimmed, so "a, b" yields "a" and "
        // b".
        optionsStringProperty.addListener((observable, old, newOptionsString) -> {
            String[] options = newOptionsString.split(",");
            optionsProperty.clear();
            optionsProperty.addAll(options);
        });

        PropertyAttributeListenerConnector.connect(valueProperty, configNode, name);
        PropertyAttributeListenerConnector.connect(optionsStringProperty, configNode, listOptionsName);
    }

    private void setupLayout() {
        TitleLabel titleLabel = new TitleLabel(name);
        getChildren().add(titleLabel);

        ComboBox<String> comboBox = new ComboBox<>();
        comboBox.itemsProperty().bind(optionsProperty);
        comboBox.valueProperty().bindBidirectional(valueProperty);
        // A read-only option keeps the box disabled, but the box still shows value changes through
        // the bidirectional binding.
        comboBox.setDisable(isReadOnly);
        comboBox.prefWidthProperty().bind(widthProperty());
        getChildren().add(comboBox);
    }
}
