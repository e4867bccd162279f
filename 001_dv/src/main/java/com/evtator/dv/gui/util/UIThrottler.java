package com.evtator.dv.gui.util;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.util.Duration;

/**
 * Simple utility class that can throttle GUI updates to a maximum value.
 * If many requests are scheduled in a small time frame they are rejected,
 * and only the first one post-timeout is executed.
 */
public class UIThrottler {
	private final Runnable task;
	private final Timeline timeline;
	private final Duration minCallInterval;
	private boolean running;
	private long lastRequestTime;

	public UIThrottler(final Runnable task, final Duration minCallInterval) {
		this.task = task;
		this.minCallInterval = minCallInterval;
		this.timeline = new Timeline(new KeyFrame(minCallInterval, e -> tick()));
		// Both the delay and the key frame are minCallInterval, so the first check comes only
		// after two intervals.
		this.timeline.setDelay(minCallInterval);
		this.timeline.setCycleCount(Timeline.INDEFINITE);
	}

	private void tick() {
		synchronized (this) {
			// Each request moves the deadline back. A steady stream of requests closer together
			// than minCallInterval keeps delaying the task until the requests stop.
			if (lastRequestTime > System.currentTimeMillis() - minCallInterval.toMillis()) {
				return;
			}
			timeline.stop();
			running = false;
		}
		// The task runs outside the lock, so a schedule() call from inside the task cannot
		// deadlock and can start the next cycle.
		task.run();
	}

	/**
	 * Schedule a GUI operation. If you trigger this more often than minCallInterval passes, it gets rejected/ignored.
	 */
	public void schedule() {
		synchronized (this) {
			lastRequestTime = System.currentTimeMillis();
			if (!running) {
				timeline.playFromStart();
				running = true;
			}
		}
	}
}
