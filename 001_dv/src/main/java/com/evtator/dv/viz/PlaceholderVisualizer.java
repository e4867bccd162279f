/*
 * Accepts packets of any type and ignores them: both hooks are empty, so nothing is drawn into the
 * offscreen buffer.
 */
package com.evtator.dv.viz;

import javafx.scene.canvas.Canvas;

public class PlaceholderVisualizer extends Visualizer<Object> {
	public PlaceholderVisualizer(final String name, final int width, final int height, final Canvas onscreenCanvas,
		final String ip, final int port, final String compression) {
		super(name, width, height, onscreenCanvas, ip, port, Type.UNKNOWN, compression);
	}

	@Override
	protected void paintPackage(final Object packet) {
		// Do nothing.
	}

	@Override
	protected void nextFrame() {
		// Do nothing.
	}
}
