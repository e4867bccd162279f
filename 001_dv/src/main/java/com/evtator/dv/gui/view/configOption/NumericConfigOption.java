/*
 * Base for numeric options whose value lives in valueProperty, which is connected to the node
 * attribute called name. A read-only node gets a single line, with a readable label on the left
 * and the stringify text on the right. Otherwise a slider and a number field, both made by the
 * subclass, are bound two-way to valueProperty, so moving one updates the other. When the node has
 * a string attribute "_" + name + "Unit", its text is shown after the field. The constructor runs
 * setupBindings before setupLayout because the layout reads hasUnit.
 */
package com.evtator.dv.gui.view.configOption;

import com.evtator.dv.config.DvConfigNodeImmuStruct;
import com.evtator.dv.config.DvConfigTree;
import com.evtator.dv.gui.util.PropertyAttributeListenerConnector;
import com.evtator.dv.gui.util.TextUtils;
import com.evtator.dv.gui.view.NumericField;

import javafx.beans.binding.Bindings;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;

/**
 * Superclass for numeric config items like integer or double.
 *
 * @param <T> the type that should be handled, typically a Number subclass
 */
public abstract class NumericConfigOption<T extends Number & Comparable<T>> extends BaseConfigOption {

    /**
     * Shared by the slider, the number field and the read-only label; subclasses also read it to
     * set the slider's starting position.
     */
    protected Property<Number> valueProperty = new SimpleObjectProperty<>();
    private final SimpleStringProperty unitProperty = new SimpleStringProperty();
    /**
     * Set once in setupBindings; when it is false, the unit attribute is never connected and no
     * unit label is added.
     */
    private boolean hasUnit;

    public NumericConfigOption(String optionName, DvConfigNodeImmuStruct configNode) {
        super(optionName, configNode);
        setupBindings();
        setupLayout();
    }

    private void setupBindings() {
        PropertyAttributeListenerConnector.connect(valueProperty, configNode, name);

        // For an option named delay, this looks up _delayUnit.
        String unitAttrKey = "_" + name + "Unit";
        hasUnit = configNode.attributeExists(unitAttrKey, DvConfigTree.ValueType.STRING);
        if (hasUnit) {
            PropertyAttributeListenerConnector.connect(unitProperty, configNode, unitAttrKey);
        }
    }

    private void setupLayout() {
        if (isReadOnly) {
            HBox inlineArea = new HBox();
            inlineArea.setSpacing(4.0);

            // Turns the camel-case name into lower-case spaced words and then capitalizes the
            // first letter for display.
            String keyString = TextUtils.capitalizeFirstLetter(TextUtils.camelToSpace(name).toLowerCase());
            Label key = new Label(keyString);
            key.getStyleClass().add("inline-key");

            // pushes the value of this config item to the right side of this view
            Pane spacer = new Pane(key);
            HBox.setHgrow(spacer, Priority.ALWAYS);

            Label value = new Label();
            value.setAlignment(Pos.CENTER_RIGHT);
            // Recomputed whenever valueProperty changes, so the label always shows the current
            // value in stringify form.
            value.textProperty().bind(Bindings.createStringBinding(() -> stringify(valueProperty.getValue()), valueProperty));

            inlineArea.getChildren().add(spacer);
            inlineArea.getChildren().add(value);

            getChildren().add(inlineArea);
        } else {
            TitleLabel titleLabel = new TitleLabel(this.name);
            getChildren().add(titleLabel);

            HBox sliderAndNumberField = new HBox();
            sliderAndNumberField.setAlignment(Pos.CENTER_LEFT);
            // These subclass hooks run here, inside the constructor, before subclass fields are
            // initialized.
            Slider numericSlider = getSlider();
            numericSlider.valueProperty().bindBidirectional(valueProperty);
            HBox.setHgrow(numericSlider, Priority.ALWAYS);
            sliderAndNumberField.getChildren().add(numericSlider);

            NumericField<T> numberField = getField();
            numberField.setPrefWidth(120);
            numberField.valueProperty().bindBidirectional(valueProperty);
            sliderAndNumberField.getChildren().add(numberField);

            if (hasUnit) {
                Label unitLabel = new Label();
                unitLabel.textProperty().bind(unitProperty);
                sliderAndNumberField.getChildren().add(unitLabel);
            }

            getChildren().add(sliderAndNumberField);
        }
    }

    // plain string form of the value, i.e. Long.MAX_VALUE maps to 9223372036854775807, not 9,223,372,036,854,775,807
    protected abstract String stringify(Number value);

    // UI element used for the slider.
    protected abstract Slider getSlider();

    // UI element used for the number field.
    protected abstract NumericField<T> getField();
}
