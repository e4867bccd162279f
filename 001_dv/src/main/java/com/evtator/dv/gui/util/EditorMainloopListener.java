/*
 * Relays child additions and removals on the node it listens to as module editor node updates to
 * the EditorViewController, always returning null. The controller is weakly held, and the listener
 * removes itself once the controller has been collected.
 */
package com.evtator.dv.gui.util;

import com.evtator.dv.config.DvConfigNode;
import com.evtator.dv.gui.controller.EditorViewController;
import com.evtator.dv.util.Promise;

import java.lang.ref.WeakReference;

import javafx.application.Platform;

public class EditorMainloopListener implements DvConfigNode.NodeListener {

	private final WeakReference<EditorViewController> wController;

	public EditorMainloopListener(final EditorViewController controller) {
		this.wController = new WeakReference<>(controller);
	}

	@Override
	public Promise changed(final DvConfigNode parentNode, final NodeEvents event, final String changeKey) {
		final EditorViewController controller = wController.get();
		if (controller == null) {
			// Remove listener if it's dead (Controller got GC'd).
			parentNode.removeNodeListener(this);
			return null;
		}

		switch (event) {
			case CHILD_ADDED:
				// Queued with runLater and no promise is returned, so the caller does not wait for
				// the editor update.
				Platform.runLater(() -> controller.addModuleEditorNode(changeKey));
				break;

			case CHILD_REMOVED:
				Platform.runLater(() -> controller.removeModuleEditorNode(changeKey));
				break;
		}

		return null;
	}
}
