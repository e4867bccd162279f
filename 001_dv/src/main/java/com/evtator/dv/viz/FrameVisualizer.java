/*
 * Displays image frames. paintPackage decodes each frame's pixels into the inherited
 * offscreenBuffer and records the frame's position and size. copyToOnScreenCanvas then writes that
 * region onto the canvas. A change in position or size sets a flag, so the next copy first clears
 * the whole canvas. Each painted frame is also counted by a RateCounter.
 */
package com.evtator.dv.viz;

import com.evtator.dv.data.Frame;

import javafx.scene.canvas.Canvas;
import javafx.scene.image.PixelFormat;

public class FrameVisualizer extends Visualizer<Frame> {

	private final RateCounter inputFrameRateCounter = new RateCounter();

	/**
	 * Geometry of the last painted frame; the copy uses it as the destination rectangle and as the
	 * row stride.
	 */
	private int frameStartX, frameStartY;
	private int frameWidth, frameHeight;
	/**
	 * Set when the geometry changes and reset by the next copy, so the canvas is cleared only once
	 * per change.
	 */
	private boolean onScreenClearNecessary = false;

	public FrameVisualizer(final String name, final int width, final int height, final Canvas onscreenCanvas, final String ip, final int port, final String compression) {
		super(name, width, height, onscreenCanvas, ip, port, Type.FRAME, compression);
	}

	@Override
	protected void paintPackage(final Frame frame) {
		// A format other than these three leaves the buffer as it was, but the geometry check
		// below still runs.
		switch (frame.format()) {
			case 16:
				new ByteBufferPixelReaderBGR(frame.pixelsAsByteBuffer().asReadOnlyBuffer(), frame.pixelsLength()).convertToArgb(
					offscreenBuffer);
			break;

			case 24:
				new ByteBufferPixelReaderBGRA(frame.pixelsAsByteBuffer(), frame.pixelsLength()).convertToArgb(
					offscreenBuffer);
			break;

			case 0:
				new ByteBufferPixelReaderGrayscale(frame.pixelsAsByteBuffer(), frame.pixelsLength()).convertToArgb(
					offscreenBuffer);
			break;
		}

		// Clearing removes pixels that a frame with another position or size left outside the new
		// area.
		if ((frame.positionX() != frameStartX) || (frame.positionY() != frameStartY) || (frame.sizeX() != frameWidth)
			|| (frame.sizeY() != frameHeight)) {
			// The texture needs to be positioned differently on the screen.
			// Let's mark this.
			frameStartX = frame.positionX();
			frameStartY = frame.positionY();
			frameWidth = frame.sizeX();
			frameHeight = frame.sizeY();
			onScreenClearNecessary = true;
		}

		inputFrameRateCounter.register(System.nanoTime());
	}

	@Override
	protected void copyToOnScreenCanvas(final Canvas onscreenCanvas) {
		if (onScreenClearNecessary) {
			onscreenCanvas.getGraphicsContext2D().clearRect(0, 0, width, height);
			onScreenClearNecessary = false;
		}

		// The stride frameWidth matches the tightly packed rows the readers write, so row n starts
		// at offscreenBuffer index n × frameWidth.
		onscreenCanvas.getGraphicsContext2D().getPixelWriter().setPixels(frameStartX, frameStartY, frameWidth,
			frameHeight, PixelFormat.getIntArgbInstance(), offscreenBuffer, 0, frameWidth);
	}

	@Override
	protected void nextFrame() {
		// Do nothing for now.
	}

	public RateCounter getInputFrameRateCounter() {
		return inputFrameRateCounter;
	}
}
