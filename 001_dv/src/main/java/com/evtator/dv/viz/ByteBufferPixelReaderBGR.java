/*
 * Decodes 3-byte pixels stored as blue, green, red into opaque ARGB ints.
 */
package com.evtator.dv.viz;

import java.nio.ByteBuffer;

public class ByteBufferPixelReaderBGR extends ByteBufferPixelReader {
	public ByteBufferPixelReaderBGR(final ByteBuffer buffer, final int nBytes) {
		// Byte count becomes pixel count with leftover bytes dropped, e.g. 10 bytes give 3 pixels.
		super(buffer, nBytes / 3);
	}

	@Override
	protected int getArgb(final int pixelIndex) {
		final int relevantByteOffset = pixelIndex * 3;
		final int b = getFromBackBuffer(relevantByteOffset + 0) & 0xFF;
		final int g = getFromBackBuffer(relevantByteOffset + 1) & 0xFF;
		final int r = getFromBackBuffer(relevantByteOffset + 2) & 0xFF;

		final int a = 255;
		// Example: bytes 0x10, 0x20, 0x30 give 0xFF302010.
		return (a << 24) | (r << 16) | (g << 8) | b;
	}
}
