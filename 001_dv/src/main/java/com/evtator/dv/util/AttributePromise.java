/*
 * A promise that completes when a node's named boolean attribute equals checkValue. It listens for
 * attribute events and checks the current value once at construction. ModuleDiscovery uses it to
 * wait until updateModulesInformation returns to false. cleanup removes the listener.
 */
package com.evtator.dv.util;

import com.evtator.dv.config.DvConfigNode;
import com.evtator.dv.config.DvConfigNodeImmuStruct;
import com.evtator.dv.config.DvConfigTree;

public class AttributePromise extends Promise {
    private final DvConfigNode.AttributeListener listener;
    private final DvConfigNodeImmuStruct node;

    public AttributePromise(final DvConfigNodeImmuStruct node, final String attributeName, final boolean checkValue) {
        this.node = node;
        listener = (eventNode, event, key, valueType, value) -> {
            // Listener events are matched only by key, and then by the boolean read from the
            // event's value.
            if (key.equals(attributeName)
                    && value.getBoolean() == checkValue)
                complete();
            return null;
        };
        node.addAttributeListener(listener);

        // The initial check requires the attribute to exist as BOOL before reading it, so a
        // missing attribute leaves the promise pending.
        if (node.attributeExists(attributeName, DvConfigTree.ValueType.BOOL)
                && (node.getAttribute(attributeName, DvConfigTree.ValueType.BOOL).getBoolean() == checkValue))
            complete();
    }

    @Override
    protected void cleanup() {
        node.removeAttributeListener(listener);
    }
}
