package com.evtator.dv.comm.fbs;

/**
 * Attribute updates event type (added, modified, removed + create if not exist).
 */
public final class ConfigAttributeEvents {
	private ConfigAttributeEvents() {
	}

	public static final byte ATTRIBUTE_ADDED = 0;
	public static final byte ATTRIBUTE_MODIFIED = 1;
	public static final byte ATTRIBUTE_REMOVED = 2;
	public static final byte ATTRIBUTE_MODIFIED_CREATE = 3;

	/**
	 * Entry i must stay the name of the constant with value i. name() throws on values outside
	 * 0..3.
	 */
	public static final String[] names = {"ATTRIBUTE_ADDED", "ATTRIBUTE_MODIFIED", "ATTRIBUTE_REMOVED", "ATTRIBUTE_MODIFIED_CREATE"};

	public static String name(int e) {
		return names[e];
	}
}
