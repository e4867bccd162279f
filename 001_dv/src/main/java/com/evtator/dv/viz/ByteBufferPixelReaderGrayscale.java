/*
 * Expands one gray byte per pixel into an opaque ARGB int.
 */
package com.evtator.dv.viz;

import java.nio.ByteBuffer;

public class ByteBufferPixelReaderGrayscale extends ByteBufferPixelReader {
	public ByteBufferPixelReaderGrayscale(final ByteBuffer buffer, final int nPixels) {
		super(buffer, nPixels);
	}

	@Override
	protected int getArgb(final int pixelIndex) {
		final int b = getFromBackBuffer(pixelIndex) & 0xFF;

		final int a = 255;
		final int r = b;
		final int g = b;
		// The gray value fills all three color channels, e.g. 0x7F gives 0xFF7F7F7F.
		return (a << 24) | (r << 16) | (g << 8) | b;
	}
}
