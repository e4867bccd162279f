/*
 * Forwards attribute changes on a config node to a ConfigurationContainer. Changes to
 * "_priorityAttributes" and structural changes schedule a re-render, and a module switching to
 * running is reported to telemetry. The container is held weakly, and once it has been collected
 * the listener detaches itself on the next event.
 */
package com.evtator.dv.gui.util;

import com.evtator.dv.config.DvConfigNode;
import com.evtator.dv.config.DvConfigTree;
import com.evtator.dv.gui.view.config.ConfigurationContainer;
import com.evtator.dv.model.Tracking;
import com.evtator.dv.util.Promise;
import com.evtator.dv.util.TelemetryManager;
import com.evtator.dv.util.ThreadUtil;

import java.lang.ref.WeakReference;

public class ContainerAttributeListenerConnector implements DvConfigNode.AttributeListener {

	/**
	 * Held weakly, so being registered on a node does not keep the container alive.
	 */
	private final WeakReference<ConfigurationContainer> wConfigurationContainer;

	public ContainerAttributeListenerConnector(final ConfigurationContainer configurationContainer) {
		this.wConfigurationContainer = new WeakReference<>(configurationContainer);
	}

	@Override
	public Promise changed(final DvConfigNode node, final AttributeEvents event, final String changeKey,
	                       final DvConfigTree.ValueType changeType, final DvConfigTree.ValueContainer changeValue) {
		final ConfigurationContainer configContainer = wConfigurationContainer.get();
		if (configContainer == null) {
			// Remove listener if it's dead (ConfContainer got GC'd).
			node.removeAttributeListener(this);
			return null;
		}

		// Special case: priority attributes changed.
		if (changeKey.equals("_priorityAttributes")) {
			// ADDED reinitialises the container on the FX thread and returns a promise that
			// completes after that work. MODIFIED only schedules a render and returns null. Other
			// events are ignored.
			switch (event) {
				case ADDED:
					final Promise promise = new Promise();
					ThreadUtil.ensureFXThread(() -> {
						configContainer.initPriorityAttributes();
						configContainer.renderScheduler.schedule();
						promise.complete();
					});
					return promise;

				case MODIFIED:
					// Only schedule a re-render.
					configContainer.renderScheduler.schedule();
					break;
			}

			return null;
		}

		// Track module starts.
		if (changeKey.equals("isRunning") && changeValue.getBoolean() && node.isModuleNode() && node.attributeExists("moduleLibrary", DvConfigTree.ValueType.STRING)) {
			TelemetryManager.track(new Tracking.ModuleStartTrackingItem(node.getString("moduleLibrary")));
		}

		// Plain value modifications are not re-rendered here. Only attributes appearing or
		// disappearing trigger a render.
		switch (event) {
			case ADDED:
			case REMOVED:
			case MODIFIED_CREATE:
				// Re-render when attributes appear or disappear.
				configContainer.renderScheduler.schedule();
				break;
		}

		return null;
	}
}
