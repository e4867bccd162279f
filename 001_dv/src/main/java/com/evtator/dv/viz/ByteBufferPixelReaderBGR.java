package com.evtator.dv.viz;

import java.nio.ByteBuffer;

public class ByteBufferPixelReaderBGR extends ByteBufferPixelReader {
	public ByteBufferPixelReaderBGR(final ByteBuffer buffer, final int nPixels) {
		// The byte count is divided by 3 bytes per pixel. For example, 30 gives 10 pixels, and a
		// remainder is dropped.
		super(buffer, nPixels / 3);
	}

	@Override
	protected int getArgb(final int pixelIndex) {
		final int releventByteOffset = pixelIndex * 3;
		final int b = getFromBackBuffer(releventByteOffset + 0) & 0xFF;
		final int g = getFromBackBuffer(releventByteOffset + 1) & 0xFF;
		final int r = getFromBackBuffer(releventByteOffset + 2) & 0xFF;

		// BGR carries no alpha, so every pixel is fully opaque.
		final int a = 255;
		return (a << 24) | (r << 16) | (g << 8) | b;
	}
}
