/*
 * Watches the "isRunning" attribute of the node it listens on, attaching the weakly held
 * controller to that node's visualizer stream when the value becomes true and shutting the
 * visualizer down by node name otherwise.
 */
package com.evtator.dv.gui.util;

import com.evtator.dv.config.DvConfigNode;
import com.evtator.dv.config.DvConfigTree;
import com.evtator.dv.gui.controller.VisualizerViewController;
import com.evtator.dv.util.Promise;

import java.lang.ref.WeakReference;

/**
 * Listen to changes in the "isRunning" attribute flag of the visualizer config node to
 * unsubscribe the visualizer canvas pane if the visualizer is stopped
 */
public class VisualizerRunStateListener implements DvConfigNode.AttributeListener {

	private final WeakReference<VisualizerViewController> wController;

	public VisualizerRunStateListener(final VisualizerViewController controller) {
		wController = new WeakReference<>(controller);
	}

	@Override
	public Promise changed(final DvConfigNode node, final AttributeEvents event,
		final String changeKey, final DvConfigTree.ValueType type, final DvConfigTree.ValueContainer changeValue) {
		final VisualizerViewController controller = wController.get();

		if (controller == null) {
			node.removeAttributeListener(this);
			return null;
		}

		if (!changeKey.equals("isRunning")) {
			return null;
		}

		// changeValue is read only for ADDED and MODIFIED events; any other event, or a false
		// value, shuts the visualizer down.
		if ((event == AttributeEvents.ADDED || event == AttributeEvents.MODIFIED)
				&& changeValue.getBoolean()) {
			controller.attachToVisualizerStream(node);
		}
		else {
			controller.shutdownVisualizer(node.getName());
		}
		// Both actions run on the calling thread, so no promise is returned.
		return null;
	}
}
