/*
 * Narrows the read-only tree queries so the root and lookups return DvConfigNodeImmuStruct nodes.
 */
package com.evtator.dv.config;

public interface DvConfigTreeImmuStruct extends DvConfigTreeReadOnly {
	@Override
	boolean existsNode(String path);

	@Override
	DvConfigNodeImmuStruct getRoot();

	@Override
	DvConfigNodeImmuStruct getNodeExisting(String path);
}
