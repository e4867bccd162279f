/*
 * Boolean config attribute view that shows a read-only value as a label with a check or cross
 * icon, and an editable one as a checkbox whose selection is bound both ways to the attribute.
 */
package com.evtator.dv.gui.view.configOption;

import com.evtator.dv.config.DvConfigNodeImmuStruct;
import com.evtator.dv.gui.util.PropertyAttributeListenerConnector;
import com.evtator.dv.gui.util.TextUtils;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Paint;

import org.kordamp.ikonli.javafx.FontIcon;

public class CheckboxConfigOption extends BaseConfigOption {
    private final SimpleBooleanProperty valueProperty = new SimpleBooleanProperty();

    public CheckboxConfigOption(String name, DvConfigNodeImmuStruct configNode) {
        super(name, configNode);

        setupBindings();
        setupLayout();
    }

    private void setupBindings() {
        PropertyAttributeListenerConnector.connect(valueProperty, configNode, name);
    }

    private void setupLayout() {
        if (this.isReadOnly) {
            HBox hbox = new HBox();
            hbox.setSpacing(4);

            // The label text is the name run through camelToSpace, lowercased, then passed to
            // capitalizeFirstLetter.
            final String labelString = TextUtils.capitalizeFirstLetter(TextUtils.camelToSpace(name).toLowerCase());

            Label label = new Label(labelString);
            label.getStyleClass().add("inline-key");

            // Both icons share a StackPane and their visibility is bound to opposite values, so
            // exactly one shows.
            FontIcon tickOn = new FontIcon("fa-check-circle");
            FontIcon tickOff = new FontIcon("fa-times-circle");
            tickOff.setIconColor(Paint.valueOf("#BBBBBB"));

            tickOn.visibleProperty().bind(valueProperty);
            tickOff.visibleProperty().bind(valueProperty.not());
            // Width is the row width minus the icon size plus 4; for example, a 200 px row with a
            // 16 px icon leaves 188 px.
            label.prefWidthProperty().bind(hbox.widthProperty().subtract(tickOn.iconSizeProperty().subtract(4)));

            hbox.getChildren().add(label);
            hbox.getChildren().add(new StackPane(tickOn, tickOff));

            getChildren().add(hbox);
        } else {
            TitleLabel label = new TitleLabel(name);

            HBox checkBoxContainer = new HBox();
            checkBoxContainer.setSpacing(4);

            // The attribute description doubles as the checkbox text next to the title label.
            CheckBox checkBox = new CheckBox(this.description);
            checkBox.selectedProperty().bindBidirectional(valueProperty);
            checkBox.setDisable(this.isReadOnly);

            checkBoxContainer.getChildren().add(checkBox);

            getChildren().addAll(label, checkBoxContainer);
        }
    }
}
