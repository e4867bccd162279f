/*
 * Declares the basic tree queries: whether a path exists, the root node, and lookup of an existing
 * node.
 */
package com.evtator.dv.config;

public interface DvConfigTreeReadOnly {
	boolean existsNode(String path);

	DvConfigNodeReadOnly getRoot();

	DvConfigNodeReadOnly getNodeExisting(String path);
}
