/*
 * FlatBuffers table shaped like EventPacket but holding 40-byte IMU structs. It is read through
 * getRootAsIMUPacket and elements, and built from a struct vector followed by createIMUPacket and
 * finishSizePrefixedIMUPacketBuffer.
 */
package com.evtator.dv.data;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A packet of IMU structs, with the file identifier "IMUS".
 */
@SuppressWarnings("unused")
public final class IMUPacket extends Table {
	public static IMUPacket getRootAsIMUPacket(ByteBuffer _bb) {
		return getRootAsIMUPacket(_bb, new IMUPacket());
	}

	public static IMUPacket getRootAsIMUPacket(ByteBuffer _bb, IMUPacket obj) {
		_bb.order(ByteOrder.LITTLE_ENDIAN);
		// Reads the root offset at the current position, little-endian; a size-prefixed buffer
		// needs its position moved past the 4-byte length first.
		return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb));
	}

	public static boolean IMUPacketBufferHasIdentifier(ByteBuffer _bb) {
		return Table.__has_identifier(_bb, "IMUS");
	}

	public void __init(int _i, ByteBuffer _bb) {
		__reset(_i, _bb);
	}

	public IMUPacket __assign(int _i, ByteBuffer _bb) {
		__init(_i, _bb);
		return this;
	}

	public IMU elements(int j) {
		return elements(new IMU(), j);
	}

	public IMU elements(IMU obj, int j) {
		int o = __offset(4);
		// j isn't checked against elementsLength(); sample j starts j·40 bytes into the vector,
		// e.g. j = 3 at byte 120.
		return o != 0 ? obj.__assign(__vector(o) + j * IMU.SIZE, bb) : null;
	}

	public int elementsLength() {
		int o = __offset(4);
		return o != 0 ? __vector_len(o) : 0;
	}

	public static int createIMUPacket(FlatBufferBuilder builder, int elementsOffset) {
		builder.startTable(1);
		IMUPacket.addElements(builder, elementsOffset);
		return IMUPacket.endIMUPacket(builder);
	}

	public static void addElements(FlatBufferBuilder builder, int elementsOffset) {
		builder.addOffset(0, elementsOffset, 0);
	}

	/**
	 * Write numElems structs (last first) after this, then call endVector().
	 */
	public static void startElementsVector(FlatBufferBuilder builder, int numElems) {
		// Elements are 40 bytes with 8-byte alignment, so 10 samples fill 400 bytes; the vector
		// must be ended before createIMUPacket opens the table.
		builder.startVector(IMU.SIZE, numElems, 8);
	}

	public static int endIMUPacket(FlatBufferBuilder builder) {
		return builder.endTable();
	}

	public static void finishSizePrefixedIMUPacketBuffer(FlatBufferBuilder builder, int offset) {
		builder.finishSizePrefixed(offset, "IMUS");
	}
}
