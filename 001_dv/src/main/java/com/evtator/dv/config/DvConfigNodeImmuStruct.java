/*
 * Config node view that extends the read-only one with listener registration and put methods. It
 * re-declares getParent and getRelativeNodeExisting with a narrower return type, so navigation
 * stays within this interface. Children come through a separate getChildrenIS, because a List of
 * this type cannot stand in for the List of the read-only type that getChildrenRO returns. The
 * same node can be handed out as DvConfigNodeReadOnly where only reading is wanted.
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
public interface DvConfigNodeImmuStruct extends DvConfigNodeReadOnly {
    String getName();

    String getPath();

    DvConfigNodeImmuStruct getParent();

    List<DvConfigNodeImmuStruct> getChildrenIS();

    /**
     * Node and attribute listeners are added and removed one by one, or all at once with the
     * removeAll methods.
     */
    void addNodeListener(final DvConfigNode.NodeListener listener);

    void removeNodeListener(final DvConfigNode.NodeListener listener);

    void removeAllNodeListeners();

    void addAttributeListener(final DvConfigNode.AttributeListener listener);

    void removeAttributeListener(final DvConfigNode.AttributeListener listener);

    void removeAllAttributeListeners();

    boolean attributeExists(final String key, final ValueType type);

    ValueContainer getAttribute(final String key, final ValueType type);

    boolean getBool(final String key);

    int getInt(final String key);

    long getLong(final String key);

    float getFloat(final String key);

    double getDouble(final String key);

    String getString(final String key);

    /**
     * The typed put methods pair with the typed getters above, one for each value kind.
     */
    void putAttribute(final String key, final ValueContainer value);

    void putBool(final String key, final boolean value);

    void putInt(final String key, final int value);

    void putLong(final String key, final long value);

    void putFloat(final String key, final float value);

    void putDouble(final String key, final double value);

    void putString(final String key, final String value);

    String exportSubTreeToXML();

    List<String> getChildNames();

    List<String> getAttributeKeys();

    ValueType getAttributeType(final String key);

    ValueRange getAttributeRange(String key, ValueType type);

    EnumSet<ConfigFlags> getAttributeFlags(String key, ValueType type);

    String getAttributeDescription(String key, ValueType type);

    boolean existsRelativeNode(final String path);

    DvConfigNodeImmuStruct getRelativeNodeExisting(final String path);

    boolean isModuleNode();
}
