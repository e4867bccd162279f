/*
 * FlatBuffers table of seven fields in slots 0 to 6; each getter finds its field through vtable
 * offset 4 + 2·slot and reads 0 when the field is absent. The pixel bytes must be written as a
 * vector before createFrame opens the table, and finishSizePrefixedFrameBuffer closes the buffer
 * with the "FRME" identifier.
 */
package com.evtator.dv.data;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * One image, with the file identifier "FRME". format: 0 grey, 16 BGR, 24 BGRA; pixels are packed
 * rows of sizeX pixels, placed at positionX/positionY of the sensor.
 */
@SuppressWarnings("unused")
public final class Frame extends Table {
	public static Frame getRootAsFrame(ByteBuffer _bb) {
		return getRootAsFrame(_bb, new Frame());
	}

	public static Frame getRootAsFrame(ByteBuffer _bb, Frame obj) {
		_bb.order(ByteOrder.LITTLE_ENDIAN);
		// Reads the root offset at the current position, little-endian; a size-prefixed buffer
		// must first have its position moved past the 4-byte length.
		return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb));
	}

	public static boolean FrameBufferHasIdentifier(ByteBuffer _bb) {
		return Table.__has_identifier(_bb, "FRME");
	}

	public void __init(int _i, ByteBuffer _bb) {
		__reset(_i, _bb);
	}

	public Frame __assign(int _i, ByteBuffer _bb) {
		__init(_i, _bb);
		return this;
	}

	public long timestamp() {
		int o = __offset(4);
		// The add methods pass 0 as the default, so a field equal to 0 is left out unless the
		// builder forces defaults, and it reads back as 0 either way.
		return o != 0 ? bb.getLong(o + bb_pos) : 0L;
	}

	public byte format() {
		int o = __offset(6);
		return o != 0 ? bb.get(o + bb_pos) : 0;
	}

	public int sizeX() {
		int o = __offset(8);
		return o != 0 ? bb.getInt(o + bb_pos) : 0;
	}

	public int sizeY() {
		int o = __offset(10);
		return o != 0 ? bb.getInt(o + bb_pos) : 0;
	}

	public int positionX() {
		int o = __offset(12);
		return o != 0 ? bb.getInt(o + bb_pos) : 0;
	}

	public int positionY() {
		int o = __offset(14);
		return o != 0 ? bb.getInt(o + bb_pos) : 0;
	}

	public int pixelsLength() {
		int o = __offset(16);
		// Counts bytes, not pixels, since the vector's element size is 1.
		return o != 0 ? __vector_len(o) : 0;
	}

	/**
	 * A view of the buffer positioned on the first pixel.
	 */
	public ByteBuffer pixelsAsByteBuffer() {
		// Returns null when the frame has no pixel vector; the returned buffer shares memory with
		// the frame's buffer.
		return __vector_as_bytebuffer(16, 1);
	}

	public static int createFrame(FlatBufferBuilder builder, long timestamp, byte format, int sizeX, int sizeY,
		int positionX, int positionY, int pixelsOffset) {
		// Fields are added largest first, from the 8-byte timestamp through the 4-byte offset and
		// ints to the 1-byte format, which keeps padding inside the table small.
		builder.startTable(7);
		Frame.addTimestamp(builder, timestamp);
		Frame.addPixels(builder, pixelsOffset);
		Frame.addPositionY(builder, positionY);
		Frame.addPositionX(builder, positionX);
		Frame.addSizeY(builder, sizeY);
		Frame.addSizeX(builder, sizeX);
		Frame.addFormat(builder, format);
		return Frame.endFrame(builder);
	}

	public static void addTimestamp(FlatBufferBuilder builder, long timestamp) {
		builder.addLong(0, timestamp, 0L);
	}

	public static void addFormat(FlatBufferBuilder builder, byte format) {
		builder.addByte(1, format, 0);
	}

	public static void addSizeX(FlatBufferBuilder builder, int sizeX) {
		builder.addInt(2, sizeX, 0);
	}

	public static void addSizeY(FlatBufferBuilder builder, int sizeY) {
		builder.addInt(3, sizeY, 0);
	}

	public static void addPositionX(FlatBufferBuilder builder, int positionX) {
		builder.addInt(4, positionX, 0);
	}

	public static void addPositionY(FlatBufferBuilder builder, int positionY) {
		builder.addInt(5, positionY, 0);
	}

	public static void addPixels(FlatBufferBuilder builder, int pixelsOffset) {
		builder.addOffset(6, pixelsOffset, 0);
	}

	public static int endFrame(FlatBufferBuilder builder) {
		return builder.endTable();
	}

	public static void finishSizePrefixedFrameBuffer(FlatBufferBuilder builder, int offset) {
		builder.finishSizePrefixed(offset, "FRME");
	}
}
