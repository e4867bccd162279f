/*
 * Checks that a DoubleField limited to 0 to 10 shows each value it is given, in Double.toString
 * form, without an error. It also checks that text above the range raises the error flag and
 * leaves the value unchanged.
 */
package com.evtator.dv.gui.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtator.dv.FxTest;

import org.junit.jupiter.api.Test;

class DoubleFieldTest extends FxTest {
	@Test
	void acceptsWhatItWritesAndRefusesWhatIsOutOfRange() throws Exception {
		onFx(() -> {
			final DoubleField field = new DoubleField(0.0, 10.0);

			// Very small values are written in exponent form, such as "1.0E-10", and must still
			// read back as valid text.
			for (final double value : new double[] { 1.0E-4, 2.5, 1.0E-10 }) {
				field.valueProperty().setValue(value);
				assertEquals(Double.toString(value), field.getText());
				assertFalse(field.errorProperty().get());
			}

			// 11 lies above the maximum of 10, so the field flags an error and keeps the last
			// valid value, 1.0E-10.
			field.setText("11");
			assertTrue(field.errorProperty().get());
			assertEquals(1.0E-10, field.valueProperty().getValue());
		});
	}
}
