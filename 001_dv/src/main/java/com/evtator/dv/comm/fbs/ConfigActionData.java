/*
 * FlatBuffers table for one config action message, tagged with the file identifier "CFGA", holding
 * an action code, node and attribute event codes, a long id, node and key strings, a value type,
 * and the value, ranges, flags and description. Readers wrap a little-endian buffer with
 * getRootAsConfigActionData and read fields through accessors that return a default when the field
 * is absent. Writers either call createConfigActionData, or call startConfigActionData, then the
 * add methods, then endConfigActionData, and finally one of the finish methods.
 */
package com.evtator.dv.comm.fbs;

import com.google.flatbuffers.BaseVector;
import com.google.flatbuffers.Constants;
import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Action data.
 */
@SuppressWarnings("unused")
public final class ConfigActionData extends Table {
	public static void ValidateVersion() {
		Constants.FLATBUFFERS_1_12_0();
	}

	/**
	 * Allocates a new wrapper each call; use the two-argument form to reuse one object while
	 * reading many messages.
	 */
	public static ConfigActionData getRootAsConfigActionData(ByteBuffer _bb) {
		return getRootAsConfigActionData(_bb, new ConfigActionData());
	}

	public static ConfigActionData getRootAsConfigActionData(ByteBuffer _bb, ConfigActionData obj) {
		// Switches the buffer to little-endian, the byte order FlatBuffers data is written in;
		// this changes the caller's buffer order as well.
		_bb.order(ByteOrder.LITTLE_ENDIAN);
		// The int at the current position is the offset of the root table, counted from that
		// position, so the table start is that offset plus the position.
		return (obj.__assign(_bb.getInt(_bb.position()) + _bb.position(), _bb));
	}

	public static boolean ConfigActionDataBufferHasIdentifier(ByteBuffer _bb) {
		return Table.__has_identifier(_bb, "CFGA");
	}

	public void __init(int _i, ByteBuffer _bb) {
		__reset(_i, _bb);
	}

	public ConfigActionData __assign(int _i, ByteBuffer _bb) {
		__init(_i, _bb);
		return this;
	}

	/**
	 * Each accessor reads vtable slot n at byte offset 4 plus 2 times n, so slot 0 (action) is at
	 * 4 and slot 3 (id) is at 10; a zero offset means the field was not written and the default is
	 * returned.
	 */
	public byte action() {
		int o = __offset(4);
		return o != 0 ? bb.get(o + bb_pos) : 0;
	}

	public byte nodeEvents() {
		int o = __offset(6);
		return o != 0 ? bb.get(o + bb_pos) : 0;
	}

	public byte attrEvents() {
		int o = __offset(8);
		return o != 0 ? bb.get(o + bb_pos) : 0;
	}

	public long id() {
		int o = __offset(10);
		return o != 0 ? bb.getLong(o + bb_pos) : 0L;
	}

	/**
	 * Returns null when the node string is absent, so callers must check before use.
	 */
	public String node() {
		int o = __offset(12);
		return o != 0 ? __string(o + bb_pos) : null;
	}

	/**
	 * Gives the raw UTF-8 bytes of the node string without building a Java String, or null when
	 * absent.
	 */
	public ByteBuffer nodeAsByteBuffer() {
		return __vector_as_bytebuffer(12, 1);
	}

	public ByteBuffer nodeInByteBuffer(ByteBuffer _bb) {
		return __vector_in_bytebuffer(_bb, 12, 1);
	}

	public String key() {
		int o = __offset(14);
		return o != 0 ? __string(o + bb_pos) : null;
	}

	public ByteBuffer keyAsByteBuffer() {
		return __vector_as_bytebuffer(14, 1);
	}

	public ByteBuffer keyInByteBuffer(ByteBuffer _bb) {
		return __vector_in_bytebuffer(_bb, 14, 1);
	}

	/**
	 * Unlike the other scalars, the absent default here is -1, matching the -1 default passed in
	 * addType.
	 */
	public byte type() {
		int o = __offset(16);
		return o != 0 ? bb.get(o + bb_pos) : -1;
	}

	public String value() {
		int o = __offset(18);
		return o != 0 ? __string(o + bb_pos) : null;
	}

	public ByteBuffer valueAsByteBuffer() {
		return __vector_as_bytebuffer(18, 1);
	}

	public ByteBuffer valueInByteBuffer(ByteBuffer _bb) {
		return __vector_in_bytebuffer(_bb, 18, 1);
	}

	public String ranges() {
		int o = __offset(20);
		return o != 0 ? __string(o + bb_pos) : null;
	}

	public ByteBuffer rangesAsByteBuffer() {
		return __vector_as_bytebuffer(20, 1);
	}

	public ByteBuffer rangesInByteBuffer(ByteBuffer _bb) {
		return __vector_in_bytebuffer(_bb, 20, 1);
	}

	public int flags() {
		int o = __offset(22);
		return o != 0 ? bb.getInt(o + bb_pos) : 0;
	}

	public String description() {
		int o = __offset(24);
		return o != 0 ? __string(o + bb_pos) : null;
	}

	public ByteBuffer descriptionAsByteBuffer() {
		return __vector_as_bytebuffer(24, 1);
	}

	public ByteBuffer descriptionInByteBuffer(ByteBuffer _bb) {
		return __vector_in_bytebuffer(_bb, 24, 1);
	}

	/**
	 * Fields are added from largest to smallest, the 8-byte id first, then 4-byte offsets and
	 * ints, then single bytes, which keeps alignment padding small; every string offset must
	 * already be built before this call, since a table cannot be nested inside another under
	 * construction.
	 */
	public static int createConfigActionData(FlatBufferBuilder builder, byte action, byte nodeEvents,
		byte attrEvents,
		long id,
		int nodeOffset,
		int keyOffset,
		byte type,
		int valueOffset,
		int rangesOffset,
		int flags,
		int descriptionOffset) {
		// The 11 is the number of field slots, 0 through 10, and must match the highest slot used
		// plus one.
		builder.startTable(11);
		ConfigActionData.addId(builder, id);
		ConfigActionData.addDescription(builder, descriptionOffset);
		ConfigActionData.addFlags(builder, flags);
		ConfigActionData.addRanges(builder, rangesOffset);
		ConfigActionData.addValue(builder, valueOffset);
		ConfigActionData.addKey(builder, keyOffset);
		ConfigActionData.addNode(builder, nodeOffset);
		ConfigActionData.addType(builder, type);
		ConfigActionData.addAttrEvents(builder, attrEvents);
		ConfigActionData.addNodeEvents(builder, nodeEvents);
		ConfigActionData.addAction(builder, action);
		return ConfigActionData.endConfigActionData(builder);
	}

	public static void startConfigActionData(FlatBufferBuilder builder) {
		builder.startTable(11);
	}

	public static void addAction(FlatBufferBuilder builder, byte action) {
		// With the builder's default settings, a value equal to the given default, here 0, is not
		// written at all and reads back as that default.
		builder.addByte(0, action, 0);
	}

	public static void addNodeEvents(FlatBufferBuilder builder, byte nodeEvents) {
		builder.addByte(1, nodeEvents, 0);
	}

	public static void addAttrEvents(FlatBufferBuilder builder, byte attrEvents) {
		builder.addByte(2, attrEvents, 0);
	}

	public static void addId(FlatBufferBuilder builder, long id) {
		builder.addLong(3, id, 0L);
	}

	public static void addNode(FlatBufferBuilder builder, int nodeOffset) {
		builder.addOffset(4, nodeOffset, 0);
	}

	public static void addKey(FlatBufferBuilder builder, int keyOffset) {
		builder.addOffset(5, keyOffset, 0);
	}

	public static void addType(FlatBufferBuilder builder, byte type) {
		builder.addByte(6, type, -1);
	}

	public static void addValue(FlatBufferBuilder builder, int valueOffset) {
		builder.addOffset(7, valueOffset, 0);
	}

	public static void addRanges(FlatBufferBuilder builder, int rangesOffset) {
		builder.addOffset(8, rangesOffset, 0);
	}

	public static void addFlags(FlatBufferBuilder builder, int flags) {
		builder.addInt(9, flags, 0);
	}

	public static void addDescription(FlatBufferBuilder builder, int descriptionOffset) {
		builder.addOffset(10, descriptionOffset, 0);
	}

	/**
	 * Returns the offset of the finished table, to be passed to a finish method or stored in
	 * another table.
	 */
	public static int endConfigActionData(FlatBufferBuilder builder) {
		return builder.endTable();
	}

	public static void finishConfigActionDataBuffer(FlatBufferBuilder builder, int offset) {
		// Writes the root offset and the "CFGA" identifier, which
		// ConfigActionDataBufferHasIdentifier later checks.
		builder.finish(offset, "CFGA");
	}

	public static void finishSizePrefixedConfigActionDataBuffer(FlatBufferBuilder builder,
		int offset) {
		builder.finishSizePrefixed(offset, "CFGA");
	}

	/**
	 * Reads a vector of these tables, where each element is an offset to a table and not the table
	 * inline.
	 */
	public static final class Vector extends BaseVector {
		public Vector __assign(int _vector, int _element_size, ByteBuffer _bb) {
			__reset(_vector, _element_size, _bb);
			return this;
		}

		public ConfigActionData get(int j) {
			return get(new ConfigActionData(), j);
		}

		public ConfigActionData get(ConfigActionData obj, int j) {
			// The element holds a relative offset, and __indirect turns it into the absolute
			// position of the table.
			return obj.__assign(__indirect(__element(j), bb), bb);
		}
	}
}
