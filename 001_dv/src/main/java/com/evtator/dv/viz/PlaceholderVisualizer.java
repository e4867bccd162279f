package com.evtator.dv.viz;

import javafx.scene.canvas.Canvas;

/**
 * Used with Type.UNKNOWN. It ignores every package and frame tick, so it draws nothing itself.
 */
public class PlaceholderVisualizer extends Visualizer<Object> {
	public PlaceholderVisualizer(final String name, final int width, final int height, final Canvas onscreenCanvas,
		final String title, final int bufferSize, final String streamSourceString) {
		super(name, width, height, onscreenCanvas, title, bufferSize, Type.UNKNOWN, streamSourceString);
	}

	@Override
	protected void paintPackage(final Object obj) {
		// Do nothing.
	}

	@Override
	protected void nextFrame() {
		// Do nothing.
	}
}
