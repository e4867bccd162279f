/*
 * A thin progress bar whose progress follows the given value, with CSS pseudo classes marking load
 * levels. Each change of the value runs a listener that sets "warn" above 0.5 up to 0.8 and
 * "error" above 0.8, and clears both otherwise. For example, 0.65 gives warn, 0.9 gives error, and
 * 0.5 gives neither.
 */
package com.evtator.dv.gui.view;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;
import javafx.css.PseudoClass;
import javafx.scene.control.ProgressBar;

public class LoadMeter extends ProgressBar {

	private static final PseudoClass ERROR_PSEUDO_CLASS = PseudoClass.getPseudoClass("error");
	private static final PseudoClass WARN_PSEUDO_CLASS = PseudoClass.getPseudoClass("warn");

	/**
	 * Kept in a field so the weakly registered listener lives as long as this meter, while the
	 * observed value does not keep the meter alive.
	 */
	private final ChangeListener<Number> progressChangeListener;

	public LoadMeter(ObservableValue<? extends Number> prop) {
		progressProperty().bind(prop);
		getStyleClass().add("progress-meter");
		setPrefHeight(5);

		this.progressChangeListener = (o, oldVal, newVal) -> {
			if (newVal.floatValue() > 0.5 && newVal.floatValue() <= 0.8) {
				pseudoClassStateChanged(WARN_PSEUDO_CLASS, true);
				pseudoClassStateChanged(ERROR_PSEUDO_CLASS, false);
			}
			else if (newVal.floatValue() > 0.8) {
				pseudoClassStateChanged(WARN_PSEUDO_CLASS, false);
				pseudoClassStateChanged(ERROR_PSEUDO_CLASS, true);
			}
			else {
				pseudoClassStateChanged(WARN_PSEUDO_CLASS, false);
				pseudoClassStateChanged(ERROR_PSEUDO_CLASS, false);
			}
		};
		// Only changes are seen, so the pseudo classes reflect the value from its first change on.
		prop.addListener(new WeakChangeListener<>(progressChangeListener));
	}
}
