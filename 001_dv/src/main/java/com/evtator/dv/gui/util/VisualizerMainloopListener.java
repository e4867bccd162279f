/*
 * Registers or unregisters visualizers with a weakly held VisualizerViewController when children
 * whose names start with "_visualizer_" are added to or removed from the listened node.
 */
package com.evtator.dv.gui.util;

import com.evtator.dv.config.DvConfigNode;
import com.evtator.dv.gui.controller.VisualizerViewController;
import com.evtator.dv.util.Promise;

import java.lang.ref.WeakReference;

import javafx.application.Platform;

/**
 * Config listener to listen to changes of visualizer nodes in the mainloop and register/unregister
 * them if they are created/removed.
 */
public class VisualizerMainloopListener implements DvConfigNode.NodeListener {

	/**
	 * Held weakly so this listener does not keep the controller alive; once it is collected, the
	 * listener removes itself on its next event.
	 */
	private final WeakReference<VisualizerViewController> wController;

	public VisualizerMainloopListener(final VisualizerViewController controller) {
		wController = new WeakReference<>(controller);
	}

	@Override
	public Promise changed(final DvConfigNode node, final NodeEvents event,
		final String changedNode) {
		final VisualizerViewController controller = wController.get();

		if (controller == null) {
			node.removeNodeListener(this);
			return null;
		}

		// Other children are ignored and no promise is returned.
		if (!changedNode.startsWith("_visualizer_")) {
			return null;
		}

		final Promise p = new Promise();
		switch (event) {
			case CHILD_ADDED:
				Platform.runLater(() -> {
					controller.registerVisualizer(changedNode);
					p.complete();
				});
				return p;
			case CHILD_REMOVED:
				// Shutdown runs at once on the calling thread, while unregistering is queued on
				// the FX thread; the promise completes only after that queued step.
				controller.shutdownVisualizer(changedNode);
				Platform.runLater(() -> {
					controller.unRegisterVisualizer(changedNode);
					p.complete();
				});
				return p;
			default:
				return null;
		}
	}
}
