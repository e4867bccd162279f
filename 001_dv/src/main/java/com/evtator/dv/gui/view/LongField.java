package com.evtator.dv.gui.view;

/**
 * Numeric field class.
 *
 */
public class LongField extends NumericField<Long> {

	/**
	 * New instance.
	 *
	 * @param lowerBound minimum value
	 * @param upperBound maximum value
	 */
	public LongField(final Long lowerBound, final Long upperBound) {
		// Bounds are inclusive, and both must be non-null because they are compared directly.
		super(lowerBound, upperBound);
	}

	@Override
	protected boolean isParsable(final String text) {
		return isLong(text);
	}

	@Override
	protected Long parse(final String text) {
		return Long.parseLong(text);
	}

	@Override
	protected String stringify(final Number value) {
		return Long.toString(value.longValue());
	}

	@Override
	protected Long add(final Long current, final int increment) {
		// Saturates near the ends of long instead of wrapping, so NumericField clamps to the
		// nearer bound.
		try {
			return Math.addExact(current, increment);
		}
		catch (final ArithmeticException e) {
			return (increment > 0) ? Long.MAX_VALUE : Long.MIN_VALUE;
		}
	}

	@Override
	protected Long typify(final Number value) {
		return value.longValue();
	}

	/**
	 * Check whether the string is a long string.
	 *
	 * @param s string to be checked
	 * @return boolean if given string is a long
	 */
	private static boolean isLong(final String s) {
		// Accepts an optional leading '-' followed only by ASCII digits. "+5", " 5" and a lone "-"
		// are rejected.
		if (s == null) {
			return false;
		}
		if (s.isEmpty()) {
			return false;
		}

		int i = 0;
		if (s.charAt(0) == '-') {
			if (s.length() == 1) {
				return false;
			}
			else {
				i = 1;
			}
		}
		for (; i < s.length(); ++i) {
			final char c = s.charAt(i);
			// 0x30..0x39 is the range '0'..'9'.
			if ((c < 0x30) || (c > 0x39)) {
				return false;
			}
		}
		// Digits alone do not guarantee that the number fits in a long.
		try {
			Long.parseLong(s);
			return true;
		}
		catch (final NumberFormatException e) {
			return false;
		}
	}
}
