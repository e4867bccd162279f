/*
 * A disabled menu item that shows a spinner and one of two texts, both following a boolean value.
 */
package com.evtator.dv.gui.view;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ObservableBooleanValue;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressIndicator;

public class LoadingMenuItem extends MenuItem {

	public LoadingMenuItem(final ObservableBooleanValue prop, final String trueText, final String falseText) {
		// It only reports state, so it cannot be clicked.
		setDisable(true);

		final ProgressIndicator progressIndicator = new ProgressIndicator(ProgressIndicator.INDETERMINATE_PROGRESS);
		progressIndicator.setPrefHeight(12);
		progressIndicator.setPrefWidth(12);

		progressIndicator.visibleProperty().bind(prop);
		// Passing prop as a dependency recomputes the text whenever it flips.
		textProperty().bind(Bindings.createStringBinding(() -> prop.get() ? trueText : falseText, prop));

		setGraphic(progressIndicator);
	}
}
