/*
 * Measures items per second. register adds to a running count, and once more than UPDATE_INTERVAL
 * has passed since the last update, it publishes count divided by the elapsed time and starts a
 * new window.
 */
package com.evtator.dv.viz;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.ReadOnlyDoubleWrapper;

public class RateCounter {
	private static final long UPDATE_INTERVAL = 500000000L; // Half a second in ns.

	private final ReadOnlyDoubleWrapper perSecond = new ReadOnlyDoubleWrapper();
	private long lastUpdateTime = -1;
	private long count = 0;

	public void register(final long timeNanos) {
		register(timeNanos, 1);
	}

	public void register(final long timeNanos, final long numOfItems) {
		// Register count, and update per second count after every UPDATE_INTERVAL.
		count += numOfItems;

		// The first call only starts the window; its items are still counted.
		if (lastUpdateTime < 0) {
			lastUpdateTime = timeNanos;
		}

		if ((timeNanos - lastUpdateTime) > UPDATE_INTERVAL) {
			// Example: 1000 items over 600 ms give 1000 / 6e8 × 1e9 ≈ 1666.7 per second.
			final double perSecondValue = (count / (double) (timeNanos - lastUpdateTime)) * 1e9;

			// Needs to happen in the JavaFX thread.
			if (Platform.isFxApplicationThread()) {
				perSecond.set(perSecondValue);
			}
			else {
				// From another thread the value is queued, so the property may change after
				// register returns.
				Platform.runLater(() -> perSecond.set(perSecondValue));
			}

			lastUpdateTime = timeNanos;
			count = 0;
		}
	}

	public double getPerSecond() {
		// Returns the last published rate, which is 0 until the first window closes.
		return perSecond.get();
	}

	public ReadOnlyDoubleProperty perSecondProperty() {
		return perSecond.getReadOnlyProperty();
	}
}
