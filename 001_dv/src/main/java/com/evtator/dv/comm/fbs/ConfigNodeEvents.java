/*
 * Byte codes for node update events, 0 for added and 1 for removed, with their names.
 */
package com.evtator.dv.comm.fbs;

/**
 * Node updates event type (added, removed).
 */
public final class ConfigNodeEvents {
	private ConfigNodeEvents() {
	}

	public static final byte NODE_ADDED = 0;
	public static final byte NODE_REMOVED = 1;

	public static final String[] names = {"NODE_ADDED", "NODE_REMOVED"};

	public static String name(int e) {
		return names[e];
	}
}
