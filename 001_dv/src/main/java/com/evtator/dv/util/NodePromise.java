/*
 * A promise that completes when a named child of a node is added, or for other event kinds when it
 * has gone. It combines a node listener with a one-time check of the current tree, and cleanup
 * removes the listener.
 */
package com.evtator.dv.util;

import com.evtator.dv.config.DvConfigNode;
import com.evtator.dv.config.DvConfigNodeImmuStruct;

public class NodePromise extends Promise {
    private final DvConfigNode.NodeListener listener;
    private final DvConfigNodeImmuStruct node;

    public NodePromise(final DvConfigNodeImmuStruct parent, final String name) {
        // Without an explicit event, the promise waits for the child to be added.
        this(parent, name, DvConfigNode.NodeListener.NodeEvents.CHILD_ADDED);
    }

    public NodePromise(final DvConfigNodeImmuStruct node, final String name, final DvConfigNode.NodeListener.NodeEvents events) {
        this.node = node;
        listener = (eventNode, event, key) -> {
            // Only an event of the requested kind for exactly this child name completes the
            // promise.
            if (event == events
                    && key.equals(name))
                complete();
            return null;
        };

        node.addNodeListener(listener);

        // For CHILD_ADDED, the promise completes at once if the child already exists. For any
        // other event kind it completes at once if the child is already absent, so a change that
        // happened before construction is not waited for.
        if (events == DvConfigNode.NodeListener.NodeEvents.CHILD_ADDED) {
            if (node.existsRelativeNode(name + "/"))
                complete();
        } else {
            if (!node.existsRelativeNode(name + "/"))
                complete();
        }
    }

    @Override
    protected void cleanup() {
        node.removeNodeListener(listener);
    }
}
