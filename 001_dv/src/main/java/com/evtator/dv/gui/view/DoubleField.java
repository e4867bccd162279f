/*
 * Specializes NumericField for Double values by supplying parsing, formatting, stepping by an int
 * and conversion from any Number.
 */
package com.evtator.dv.gui.view;

/**
 * Numeric field class for fractional values.
 *
 */
public class DoubleField extends NumericField<Double> {

	/**
	 * New instance.
	 *
	 * @param lowerBound minimum value
	 * @param upperBound maximum value
	 */
	public DoubleField(final Double lowerBound, final Double upperBound) {
		super(lowerBound, upperBound);
	}

	@Override
	protected boolean isParsable(final String text) {
		if ((text == null) || text.isBlank()) {
			return false;
		}
		try {
			// "1e999" parses to Infinity and "NaN" parses to NaN, and both count as unparsable;
			// only finite values pass.
			return Double.isFinite(Double.parseDouble(text));
		}
		catch (final NumberFormatException e) {
			return false;
		}
	}

	@Override
	protected Double parse(final String text) {
		return Double.parseDouble(text);
	}

	@Override
	protected String stringify(final Number value) {
		return Double.toString(value.doubleValue());
	}

	@Override
	protected Double add(final Double current, final int increment) {
		// The int step widens to double, so 1.5 stepped by 2 gives 3.5.
		return current + increment;
	}

	@Override
	protected Double typify(final Number value) {
		return value.doubleValue();
	}
}
