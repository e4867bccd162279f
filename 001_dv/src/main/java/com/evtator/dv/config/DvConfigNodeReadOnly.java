/*
 * Read-only view of one config node, giving its name, path, parent and children. It reads typed
 * attributes, looked up by key together with a ValueType, and their range, flags and description.
 * It also gives child names, attribute keys, relative path lookup and an XML export of the
 * subtree.
 */
package com.evtator.dv.config;

import com.evtator.dv.config.DvConfigTree.ConfigFlags;
import com.evtator.dv.config.DvConfigTree.ValueContainer;
import com.evtator.dv.config.DvConfigTree.ValueRange;
import com.evtator.dv.config.DvConfigTree.ValueType;

import java.util.EnumSet;
import java.util.List;

/**
 * Represents one config node, which has name, key-value map
 * stored in attributes and list of children nodes
 */
public interface DvConfigNodeReadOnly {
	String getName();

	String getPath();

	DvConfigNodeReadOnly getParent();

	List<DvConfigNodeReadOnly> getChildrenRO();

	/**
	 * Existence and metadata lookups all take the key with a ValueType, while getAttributeType
	 * finds the type from the key alone.
	 */
	boolean attributeExists(final String key, final ValueType type);

	ValueContainer getAttribute(final String key, final ValueType type);

	boolean getBool(final String key);

	int getInt(final String key);

	long getLong(final String key);

	float getFloat(final String key);

	double getDouble(final String key);

	String getString(final String key);

	String exportSubTreeToXML();

	List<String> getChildNames();

	List<String> getAttributeKeys();

	ValueType getAttributeType(final String key);

	ValueRange getAttributeRange(String key, ValueType type);

	EnumSet<ConfigFlags> getAttributeFlags(String key, ValueType type);

	String getAttributeDescription(String key, ValueType type);

	boolean existsRelativeNode(final String path);

	/**
	 * Use existsRelativeNode first when the path may not exist.
	 */
	DvConfigNodeReadOnly getRelativeNodeExisting(final String path);

	boolean isModuleNode();
}
