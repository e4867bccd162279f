package com.evtator.dv.data;

import com.evtator.dv.comm.DvCommunication;

import java.nio.ByteBuffer;

/**
 * A little-endian direct buffer that is replaced by a larger one when a message needs more room.
 * Always ask getBuffer() again after ensureCapacity().
 */
public class ResizableByteBuffer {
	private ByteBuffer buffer;

	public ResizableByteBuffer(final int initialCapacity) {
		buffer = DvCommunication.allocateByteBuffer(initialCapacity);
	}

	public ByteBuffer getBuffer() {
		return (buffer);
	}

	/**
	 * Grows to at least double: 65,536 bytes asked for 70,000 become 131,072. Content up to the
	 * old capacity is kept, and the position returns to 0.
	 */
	public void ensureCapacity(final int capacity) {
		if (buffer.capacity() >= capacity) {
			return;
		}

		final ByteBuffer larger = DvCommunication.allocateByteBuffer(Math.max(capacity, 2 * buffer.capacity()));
		buffer.clear();
		larger.put(buffer);
		larger.clear();
		buffer = larger;
	}
}
