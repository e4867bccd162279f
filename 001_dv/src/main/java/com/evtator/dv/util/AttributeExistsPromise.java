/*
 * A promise that completes when a node has the named attribute with the given value type. It
 * listens for attribute events and also checks the current state once. Any event except REMOVED
 * with a matching key and type completes it, and cleanup removes the listener.
 */
package com.evtator.dv.util;

import com.evtator.dv.config.DvConfigNode;
import com.evtator.dv.config.DvConfigNodeImmuStruct;
import com.evtator.dv.config.DvConfigTree;

public class AttributeExistsPromise extends Promise {
    private final DvConfigNode.AttributeListener listener;
    private final DvConfigNodeImmuStruct node;

    public AttributeExistsPromise(final DvConfigNodeImmuStruct node, final String attributeName, final DvConfigTree.ValueType type) {
        this.node = node;
        listener = (eventNode, event, key, valueType, value) -> {
            if (key.equals(attributeName)
                    && event != DvConfigNode.AttributeListener.AttributeEvents.REMOVED
                    && valueType == type)
                complete();
            return null;
        };
        // The listener is registered before the existence check, so an attribute created between
        // the two steps is still seen.
        node.addAttributeListener(listener);

        if (node.attributeExists(attributeName, type))
            complete();
    }

    @Override
    protected void cleanup() {
        node.removeAttributeListener(listener);
    }
}
