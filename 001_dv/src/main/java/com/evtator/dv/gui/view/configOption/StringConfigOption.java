/*
 * Shows one string attribute either as a quoted read-only key/value row or as a titled text field
 * bound both ways to the attribute, chosen by isReadOnly.
 */
package com.evtator.dv.gui.view.configOption;

import com.evtator.dv.config.DvConfigNodeImmuStruct;
import com.evtator.dv.gui.util.PropertyAttributeListenerConnector;
import com.evtator.dv.gui.util.TextUtils;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleStringProperty;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;

public class StringConfigOption extends BaseConfigOption {
    private final SimpleStringProperty valueProperty = new SimpleStringProperty();

    public StringConfigOption(String name, DvConfigNodeImmuStruct configNode) {
        super(name, configNode);

        setupBindings();
        setupLayout();
    }

    private void setupBindings() {
        PropertyAttributeListenerConnector.connect(valueProperty, configNode, name);
    }

    private void setupLayout() {
        if (isReadOnly) {
            HBox hbox = new HBox();
            hbox.setSpacing(4);

            // The name is lowercased after camelToSpace and then capitalized, so only its first
            // letter is upper case.
            String nameInUISafe = TextUtils.capitalizeFirstLetter(TextUtils.camelToSpace(name).toLowerCase());
            Label key = new Label(nameInUISafe);
            key.getStyleClass().add("inline-key");
            key.setMinWidth(90);
            // The key sits inside a Pane that grows horizontally, which keeps the key at least 90
            // wide and pushes the value label to the right.
            Pane spacer = new Pane(key);
            HBox.setHgrow(spacer, Priority.ALWAYS);

            Label value = new Label();
            value.setAlignment(Pos.CENTER_RIGHT);
            // Double quotes are added around the value, so an empty string shows as two quote
            // marks.
            value.textProperty().bind(Bindings.concat("\"", valueProperty, "\""));
            hbox.getChildren().add(spacer);
            hbox.getChildren().add(value);

            getChildren().add(hbox);
        } else {
            TitleLabel titleLabel = new TitleLabel(name);
            getChildren().add(titleLabel);

            TextField textField = new TextField();
            textField.textProperty().bindBidirectional(valueProperty);
            getChildren().add(textField);
        }
    }
}
