/*
 * FlatBuffers struct of eight fixed-offset fields read straight from the buffer without a vtable;
 * createIMU writes one inline, as inside a vector started by IMUPacket.startElementsVector.
 */
package com.evtator.dv.data;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Struct;

import java.nio.ByteBuffer;

/**
 * One IMU sample, a 40-byte struct: timestamp (µs) at 0, then temperature (°C), accelerometer X/Y/Z
 * (g) and gyroscope X/Y/Z (°/s) as floats from 8 on.
 */
@SuppressWarnings("unused")
public final class IMU extends Struct {
	/**
	 * 8 bytes of timestamp plus seven 4-byte floats make 36, rounded up to 40 so the struct keeps
	 * 8-byte alignment.
	 */
	public static final int SIZE = 40;

	public void __init(int _i, ByteBuffer _bb) {
		__reset(_i, _bb);
	}

	public IMU __assign(int _i, ByteBuffer _bb) {
		__init(_i, _bb);
		return this;
	}

	public long timestamp() {
		return bb.getLong(bb_pos + 0);
	}

	public float temperature() {
		return bb.getFloat(bb_pos + 8);
	}

	public float accelerometerX() {
		return bb.getFloat(bb_pos + 12);
	}

	public float accelerometerY() {
		return bb.getFloat(bb_pos + 16);
	}

	public float accelerometerZ() {
		return bb.getFloat(bb_pos + 20);
	}

	public float gyroscopeX() {
		return bb.getFloat(bb_pos + 24);
	}

	public float gyroscopeY() {
		return bb.getFloat(bb_pos + 28);
	}

	public float gyroscopeZ() {
		return bb.getFloat(bb_pos + 32);
	}

	public static int createIMU(FlatBufferBuilder builder, long timestamp, float temperature, float accelerometerX,
		float accelerometerY, float accelerometerZ, float gyroscopeX, float gyroscopeY, float gyroscopeZ) {
		builder.prep(8, SIZE);
		// The 4 trailing padding bytes are written first because the builder fills from the back;
		// timestamp, written last, lands at offset 0.
		builder.pad(4);
		builder.putFloat(gyroscopeZ);
		builder.putFloat(gyroscopeY);
		builder.putFloat(gyroscopeX);
		builder.putFloat(accelerometerZ);
		builder.putFloat(accelerometerY);
		builder.putFloat(accelerometerX);
		builder.putFloat(temperature);
		builder.putLong(timestamp);
		return builder.offset();
	}
}
