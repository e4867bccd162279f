package com.evtator.dv.viz;

import java.nio.ByteBuffer;

public class ByteBufferPixelReaderBGRA extends ByteBufferPixelReader {
	public ByteBufferPixelReaderBGRA(final ByteBuffer buffer, final int nPixels) {
		// The byte count is divided by 4 bytes per pixel. For example, 40 gives 10 pixels, and a
		// partial last pixel is dropped.
		super(buffer, nPixels / 4);
	}

	@Override
	protected int getArgb(final int pixelIndex) {
		final int releventByteOffset = pixelIndex * 4;
		final int b = getFromBackBuffer(releventByteOffset + 0) & 0xFF;
		final int g = getFromBackBuffer(releventByteOffset + 1) & 0xFF;
		final int r = getFromBackBuffer(releventByteOffset + 2) & 0xFF;

		// Unlike BGR, alpha comes from the fourth byte of each pixel.
		final int a = getFromBackBuffer(releventByteOffset + 3) & 0xFF;
		return (a << 24) | (r << 16) | (g << 8) | b;
	}
}
