/*
 * Double-valued version of the numeric config option: it supplies the plain text form, the number
 * field and the slider, with both controls limited to the bounds of the inherited range.
 */
package com.evtator.dv.gui.view.configOption;

import com.evtator.dv.config.DvConfigNodeImmuStruct;
import com.evtator.dv.gui.view.DoubleField;
import com.evtator.dv.gui.view.NumericField;

import javafx.scene.control.Slider;

/**
 * Config option for fractional numeric data, i.e. a Double
 */
public class FractionalConfigOption extends NumericConfigOption<Double> {
    public FractionalConfigOption(String optionName, DvConfigNodeImmuStruct configNode) {
        super(optionName, configNode);
    }

    @Override
    protected String stringify(Number value) {
        return Double.toString(value.doubleValue());
    }

    @Override
    protected NumericField<Double> getField() {
        return new DoubleField(range.getMinDouble(), range.getMaxDouble());
    }

    @Override
    protected Slider getSlider() {
        // This runs from the base class constructor, so it may rely only on inherited state, and
        // the knob starts at whatever valueProperty already holds.
        return new Slider(range.getMinDouble(), range.getMaxDouble(), valueProperty.getValue().doubleValue());
    }
}
