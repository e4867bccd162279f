/*
 * FlatBuffers table with a single field, a vector of 24-byte Event structs. Reading goes through
 * getRootAsEventPacket and elements; writing goes through startElementsVector, the builder's
 * endVector, createEventPacket and finishSizePrefixedEventPacketBuffer, in that order.
 */
package com.evtator.dv.data;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A packet of Event structs, with the file identifier "EVTS".
 */
@SuppressWarnings("unused")
public final class EventPacket extends Table {
	public static EventPacket getRootAsEventPacket(ByteBuffer _bb) {
		return getRootAsEventPacket(_bb, new EventPacket());
	}

	public static EventPacket getRootAsEventPacket(ByteBuffer _bb, EventPacket obj) {
		// Reads the root offset at the buffer's current position, in little-endian order; for a
		// buffer finished size-prefixed, the position must first be moved past the 4-byte length.
		_bb.order(ByteOrder.LITTLE_ENDIAN);
		return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb));
	}

	public static boolean EventPacketBufferHasIdentifier(ByteBuffer _bb) {
		return Table.__has_identifier(_bb, "EVTS");
	}

	public void __init(int _i, ByteBuffer _bb) {
		__reset(_i, _bb);
	}

	public EventPacket __assign(int _i, ByteBuffer _bb) {
		__init(_i, _bb);
		return this;
	}

	public Event elements(int j) {
		return elements(new Event(), j);
	}

	public Event elements(Event obj, int j) {
		int o = __offset(4);
		// j isn't checked against elementsLength(); element j starts j·24 bytes into the vector,
		// e.g. j = 2 at byte 48. Passing a reused obj avoids an allocation per element.
		return o != 0 ? obj.__assign(__vector(o) + j * Event.SIZE, bb) : null;
	}

	public int elementsLength() {
		int o = __offset(4);
		return o != 0 ? __vector_len(o) : 0;
	}

	public static int createEventPacket(FlatBufferBuilder builder, int elementsOffset) {
		builder.startTable(1);
		EventPacket.addElements(builder, elementsOffset);
		return EventPacket.endEventPacket(builder);
	}

	public static void addElements(FlatBufferBuilder builder, int elementsOffset) {
		builder.addOffset(0, elementsOffset, 0);
	}

	/**
	 * Write numElems structs (last first) after this, then call endVector().
	 */
	public static void startElementsVector(FlatBufferBuilder builder, int numElems) {
		// The vector must be ended before createEventPacket starts the table, since FlatBuffers
		// can't build another object while a table is open.
		builder.startVector(Event.SIZE, numElems, 8);
	}

	public static int endEventPacket(FlatBufferBuilder builder) {
		return builder.endTable();
	}

	public static void finishSizePrefixedEventPacketBuffer(FlatBufferBuilder builder, int offset) {
		builder.finishSizePrefixed(offset, "EVTS");
	}
}
