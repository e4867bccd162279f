/*
 * Converts packed pixel bytes in a ByteBuffer into ARGB ints: each subclass decodes one pixel per
 * index, and convertToArgb fills the destination for the stored pixel count.
 */
package com.evtator.dv.viz;

import java.nio.ByteBuffer;

public abstract class ByteBufferPixelReader {
	private final ByteBuffer backBuffer;
	private final int nPixels;

	public ByteBufferPixelReader(final ByteBuffer buffer, final int nPixels) {
		this.backBuffer = buffer;
		this.nPixels = nPixels;
	}

	protected byte getFromBackBuffer(final int index) {
		// Absolute read offset from the buffer's current position, so decoding never moves that
		// position.
		return backBuffer.get(backBuffer.position() + index);
	}

	protected abstract int getArgb(int pixelIndex);

	public void convertToArgb(final int[] dstArgbPixels) {
		// The destination must hold at least nPixels ints.
		for (int i = 0; i < nPixels; i++) {
			dstArgbPixels[i] = getArgb(i);
		}
	}
}
