/*
 * Long-valued counterpart of the fractional option: the number field and slider use the long
 * bounds of the inherited range, and the slider is limited to whole numbers.
 */
package com.evtator.dv.gui.view.configOption;

import com.evtator.dv.config.DvConfigNodeImmuStruct;
import com.evtator.dv.gui.view.LongField;
import com.evtator.dv.gui.view.NumericField;

import javafx.scene.control.Slider;

/**
 * Config option for (signed) integer numeric data, i.e. a Long
 */
public class IntegerConfigOption extends NumericConfigOption<Long> {

    public IntegerConfigOption(String optionName, DvConfigNodeImmuStruct configNode) {
        super(optionName, configNode);
    }

    @Override
    protected String stringify(Number value) {
        return Long.toString(value.longValue());
    }

    @Override
    protected NumericField<Long> getField() {
        return new LongField(range.getMinLong(), range.getMaxLong());
    }

    @Override
    protected Slider getSlider() {
        Slider slider = new Slider(range.getMinLong(), range.getMaxLong(), valueProperty.getValue().longValue());
        // With ticks every 1, no minor ticks and snapping on, a drag lands only on whole values; a
        // block increment of 1 makes each arrow key press move the value by one.
        slider.setBlockIncrement(1);
        slider.setMajorTickUnit(1);
        slider.setMinorTickCount(0);
        slider.setSnapToTicks(true);
        return slider;
    }

}
