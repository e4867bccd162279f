package com.evtator.dv.comm.fbs;

/**
 * Attribute value type (bool, int, long, float, double, string). UNKNOWN is what a message without
 * a type carries.
 */
public final class ConfigType {
	private ConfigType() {
	}

	public static final byte UNKNOWN = -1;
	public static final byte BOOL = 0;
	public static final byte INT = 1;
	public static final byte LONG = 2;
	public static final byte FLOAT = 3;
	public static final byte DOUBLE = 4;
	public static final byte STRING = 5;

	/**
	 * Entry i + 1 is the name of the constant with value i, so that UNKNOWN (-1) has one too.
	 */
	public static final String[] names = {"UNKNOWN", "BOOL", "INT", "LONG", "FLOAT", "DOUBLE", "STRING"};

	public static String name(int e) {
		// Shifts by one because UNKNOWN is -1: STRING (5) reads index 6, UNKNOWN reads index 0.
		// Values outside -1..5 throw ArrayIndexOutOfBoundsException.
		return names[e - UNKNOWN];
	}
}
