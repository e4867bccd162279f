/*
 * Holds a visualizer's UI layout: its editor box position from ModuleUIState, plus its own
 * position, size and minimized flag. Every field is final, so each with* method returns a new
 * instance with one value replaced and the other values copied.
 */
package com.evtator.dv.model;

public class VisualizerUIState extends ModuleUIState {
	public final int visualizerX, visualizerY;
	public final int size;
	public final boolean minimized;

	public VisualizerUIState(final double boxX, final double boxY, final int visualizerX, final int visualizerY, final int size, final boolean minimized) {
		super(boxX, boxY);
		this.visualizerX = visualizerX;
		this.visualizerY = visualizerY;
		this.size = size;
		this.minimized = minimized;
	}

	public VisualizerUIState withPosition(final int newX, final int newY) {
		return new VisualizerUIState(boxX, boxY, newX, newY, size, minimized);
	}

	public VisualizerUIState withSize(final int newSize) {
		return new VisualizerUIState(boxX, boxY, visualizerX, visualizerY, newSize, minimized);
	}

	public VisualizerUIState withMinimized(final boolean isMinimized) {
		return new VisualizerUIState(boxX, boxY, visualizerX, visualizerY, size, isMinimized);
	}

	@Override
	public VisualizerUIState withEditorPosition(final double newX, final double newY) {
		return new VisualizerUIState(newX, newY, visualizerX, visualizerY, size, minimized);
	}

	@Override
	public boolean equals(final Object obj) {
		if (!(obj instanceof VisualizerUIState)) {
			return false;
		}

		final var o = (VisualizerUIState) obj;

		// super.equals compares the box position, and the checks here add the visualizer fields,
		// so two states are equal only when all six values match.
		return super.equals(obj) && visualizerX == o.visualizerX && visualizerY == o.visualizerY && size == o.size && minimized == o.minimized;
	}
}
