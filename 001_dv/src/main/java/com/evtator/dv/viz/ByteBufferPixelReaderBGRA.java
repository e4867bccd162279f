/*
 * Decodes 4-byte pixels stored as blue, green, red, alpha into ARGB ints, keeping the stored
 * alpha.
 */
package com.evtator.dv.viz;

import java.nio.ByteBuffer;

public class ByteBufferPixelReaderBGRA extends ByteBufferPixelReader {
	public ByteBufferPixelReaderBGRA(final ByteBuffer buffer, final int nBytes) {
		// Four bytes per pixel, so 10 bytes give 2 pixels.
		super(buffer, nBytes / 4);
	}

	@Override
	protected int getArgb(final int pixelIndex) {
		final int relevantByteOffset = pixelIndex * 4;
		final int b = getFromBackBuffer(relevantByteOffset + 0) & 0xFF;
		final int g = getFromBackBuffer(relevantByteOffset + 1) & 0xFF;
		final int r = getFromBackBuffer(relevantByteOffset + 2) & 0xFF;

		final int a = getFromBackBuffer(relevantByteOffset + 3) & 0xFF;
		// Example: bytes 0x10, 0x20, 0x30, 0x80 give 0x80302010.
		return (a << 24) | (r << 16) | (g << 8) | b;
	}
}
