package com.evtator.dv.data;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Struct;

import java.nio.ByteBuffer;

/**
 * One event, a 24-byte struct: timestamp (µs) at 0, x at 8, y at 12, polarity at 16.
 */
@SuppressWarnings("unused")
public final class Event extends Struct {
	public static final int SIZE = 24;

	public void __init(int _i, ByteBuffer _bb) {
		__reset(_i, _bb);
	}

	public Event __assign(int _i, ByteBuffer _bb) {
		__init(_i, _bb);
		return this;
	}

	public long timestamp() {
		// Offsets must match the write order in createEvent.
		return bb.getLong(bb_pos + 0);
	}

	public int x() {
		return bb.getInt(bb_pos + 8);
	}

	public int y() {
		return bb.getInt(bb_pos + 12);
	}

	public boolean polarity() {
		return 0 != bb.get(bb_pos + 16);
	}

	/**
	 * Structs are written back to front, padding first.
	 */
	public static int createEvent(FlatBufferBuilder builder, long timestamp, int x, int y, boolean polarity) {
		// Aligns to 8 for the long. Timestamp, x, y and polarity fill 8+4+4+1 = 17 bytes, and 7
		// bytes of padding bring this to 24.
		builder.prep(8, SIZE);
		builder.pad(7);
		builder.putBoolean(polarity);
		builder.putInt(y);
		builder.putInt(x);
		builder.putLong(timestamp);
		return builder.offset();
	}
}
