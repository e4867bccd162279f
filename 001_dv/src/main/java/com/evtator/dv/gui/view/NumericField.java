package com.evtator.dv.gui.view;

import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.css.PseudoClass;
import javafx.geometry.Pos;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.ScrollEvent;

/**
 * Numeric field class.
 *
 * @param <T> type of numeric field (integer, float)
 */
public abstract class NumericField<T extends Number & Comparable<T>> extends TextField {

	/**
	 * A text field editing a bounded number. Typing, arrow keys and the scroll wheel all feed one
	 * shared value property.
	 */
	private static final PseudoClass ERROR_PSEUDO_CLASS = PseudoClass.getPseudoClass("error");

	private final Property<Number> valueProperty = new SimpleObjectProperty<>();
	private final SimpleBooleanProperty errorProperty = new SimpleBooleanProperty(false);

	private final T lowerBound;
	private final T upperBound;

	/**
	 * New instance.
	 *
	 * @param lowerBound minimum value
	 * @param upperBound maximum value
	 */
	public NumericField(final T lowerBound, final T upperBound) {
		setMinWidth(35);
		this.lowerBound = lowerBound;
		this.upperBound = upperBound;

		// Align text to the right to make this look more like a spinner.
		setAlignment(Pos.CENTER_RIGHT);

		// Register event and property handlers.
		textProperty().addListener((o, oldVal, newVal) -> typeHandler(newVal));

		// Value and text update each other. The remoteHandler comparison stops the loop once both
		// agree.
		valueProperty.addListener((o, oldVal, newVal) -> remoteHandler(newVal));

		// Reflect the error state as a CSS pseudo class.
		errorProperty.addListener((o, oldVal, newVal) -> pseudoClassStateChanged(ERROR_PSEUDO_CLASS, newVal));

		// Up and Down step the value; holding modifiers multiplies the step, as computed in
		// getStepSize.
		setOnKeyPressed(e -> keyPressHandler(e));

		setOnScroll(e -> scrollHandler(e));
	}

	/**
	 * Handle typing events.
	 *
	 * @param textStr changed string
	 */
	private void typeHandler(final String textStr) {
		// Indicate whether this looks like a valid integer or not.
		if (isParsable(textStr)) {
			// Out-of-range or unparsable text only sets the error flag; the last valid value is
			// kept.
			final T value = parse(textStr);
			if ((value.compareTo(lowerBound) >= 0) && (value.compareTo(upperBound) <= 0)) {
				errorProperty.set(false);
				// Cleared before the value is published, so listeners never see a valid value
				// alongside a stale error.
				valueProperty.setValue(value);
				return;
			}
		}
		errorProperty.set(true);
	}

	/**
	 * Handle external changes to the value property.
	 *
	 * @param value new value
	 */
	private void remoteHandler(final Number value) {
		// Don't override ongoing typing.
		if (!isParsable(getText()) || (parse(getText()).compareTo(typify(value)) != 0)) {
			// If the text already parses to the same number, it is left alone. This keeps forms
			// like "007" while the user is typing.
			textProperty().setValue(stringify(value));
		}
	}

	/**
	 * Handle text field key presses.
	 *
	 * @param event key event
	 */
	private void keyPressHandler(final KeyEvent event) {
		final int stepSize = getStepSize(event.isShortcutDown(), event.isShiftDown());

		// Increment or decrement based on keypress.
		if (event.getCode() == KeyCode.UP) {
			stepCurrentValue(true, stepSize);
			event.consume();
		}
		if (event.getCode() == KeyCode.DOWN) {
			stepCurrentValue(false, stepSize);
			event.consume();
		}
	}

	/**
	 * Modify the current value as a result of a scroll event.
	 *
	 * @param event scroll event
	 */
	private void scrollHandler(final ScrollEvent event) {
		// Ignored when the field is not focused, so scrolling a surrounding pane does not change
		// the value unintentionally.
		if (!isFocused()) {
			return;
		}

		final int stepSize = getStepSize(event.isShortcutDown(), event.isShiftDown());

		// Scroll along the two possible axes (different mouse:up,down, non-scroll/touchpad:right,left).
		if ((event.getDeltaY() + event.getDeltaX()) > 0) {
			stepCurrentValue(true, stepSize);
			event.consume();
		}
		if ((event.getDeltaY() + event.getDeltaX()) < 0) {
			stepCurrentValue(false, stepSize);
			event.consume();
		}
	}

	/**
	 * Adjust (increment or decrement) the value currently listed in the text field.
	 *
	 * @param increment is value incrementing or decrementing
	 * @param stepSize  size of the adjustment
	 */
	private void stepCurrentValue(final boolean increment, final int stepSize) {
		// Don't change anything if the current field value is not an integer.
		if (!isParsable(getText())) {
			return;
		}

		final T initialValue = parse(getText());
		// The step is applied first and then clamped into [lowerBound, upperBound]. For example,
		// 95 + 10 with an upper bound of 100 gives 100.
		T newValue = add(initialValue, increment ? stepSize : -stepSize);

		// Check configured boundaries and use them if necessary.
		if (newValue.compareTo(upperBound) > 0) {
			newValue = upperBound;
		}
		if (newValue.compareTo(lowerBound) < 0) {
			newValue = lowerBound;
		}

		// Trigger value update. Event handler will update text field.
		if (newValue.compareTo(initialValue) != 0) {
			// Skipped when clamping left the value unchanged. The text is updated only through
			// remoteHandler.
			valueProperty.setValue(newValue);
		}
	}

	/**
	 * Check whether current text is parsable.
	 *
	 * @param text string to be checked
	 * @return whether string is parsable
	 */
	protected abstract boolean isParsable(String text);

	/**
	 * Parse string value.
	 *
	 * @param text string to be parsed
	 * @return parsed number
	 */
	protected abstract T parse(String text);

	/**
	 * Stringify a given number.
	 *
	 * @param value number to be printed
	 * @return number as string
	 */
	protected abstract String stringify(Number value);

	/**
	 * Add an integer increment to a value.
	 *
	 * @param current   number to add to
	 * @param increment increment to add to number
	 * @return number
	 */
	protected abstract T add(T current, int increment);

	/**
	 * Cast number to type T.
	 *
	 * @param value to be casted
	 * @return casted value
	 */
	protected abstract T typify(Number value);

	/**
	 * Accessor to value property.
	 *
	 * @return bindable value property
	 */
	public Property<Number> valueProperty() {
		return valueProperty;
	}

	/**
	 * Accessor to error property.
	 *
	 * @return bindable error property
	 */
	public SimpleBooleanProperty errorProperty() {
		return errorProperty;
	}

	/**
	 * Check key modifiers and change adjustment value accordingly.
	 *
	 * @param shortcut is shortcut pressed
	 * @param shift    is shift pressed
	 * @return adjustment increment
	 */
	private int getStepSize(final boolean shortcut, final boolean shift) {
		int stepSize = 1;

		if (shortcut) {
			// The multipliers combine: shortcut gives 10, shift gives 100, and both give 1000.
			stepSize *= 10;
		}
		if (shift) {
			stepSize *= 100;
		}

		return stepSize;
	}
}
