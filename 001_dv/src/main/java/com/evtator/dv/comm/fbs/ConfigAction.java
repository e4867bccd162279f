/*
 * Byte codes that name each kind of config action carried in the action field of a
 * ConfigActionData message, from the error code 0 up to GET_CLIENT_ID at 20.
 */
package com.evtator.dv.comm.fbs;

/**
 * Action byte token (cfg action).
 */
public final class ConfigAction {
	private ConfigAction() {
	}

	public static final byte CFG_ERROR = 0;
	public static final byte NODE_EXISTS = 1;
	public static final byte ATTR_EXISTS = 2;
	public static final byte GET_CHILDREN = 3;
	public static final byte GET_ATTRIBUTES = 4;
	public static final byte GET_TYPE = 5;
	public static final byte GET_RANGES = 6;
	public static final byte GET_FLAGS = 7;
	public static final byte GET_DESCRIPTION = 8;
	public static final byte GET = 9;
	public static final byte PUT = 10;
	public static final byte ADD_MODULE = 11;
	public static final byte REMOVE_MODULE = 12;
	public static final byte ADD_PUSH_CLIENT = 13;
	public static final byte REMOVE_PUSH_CLIENT = 14;
	public static final byte PUSH_MESSAGE_NODE = 15;
	public static final byte PUSH_MESSAGE_ATTR = 16;
	public static final byte DUMP_TREE = 17;
	public static final byte DUMP_TREE_NODE = 18;
	public static final byte DUMP_TREE_ATTR = 19;
	public static final byte GET_CLIENT_ID = 20;

	/**
	 * Each name sits at the index equal to its code, so the array stays in step with the constants
	 * above only while codes run from 0 with no gaps, and a new constant needs its name appended
	 * at the matching position.
	 */
	public static final String[] names = {"CFG_ERROR", "NODE_EXISTS", "ATTR_EXISTS", "GET_CHILDREN", "GET_ATTRIBUTES", "GET_TYPE", "GET_RANGES", "GET_FLAGS", "GET_DESCRIPTION", "GET", "PUT", "ADD_MODULE", "REMOVE_MODULE", "ADD_PUSH_CLIENT", "REMOVE_PUSH_CLIENT", "PUSH_MESSAGE_NODE", "PUSH_MESSAGE_ATTR", "DUMP_TREE", "DUMP_TREE_NODE", "DUMP_TREE_ATTR", "GET_CLIENT_ID"};

	/**
	 * Looks the name up by code, for example 9 gives "GET"; a negative code or one above 20 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String name(int e) {
		return names[e];
	}
}
