/*
 * Mirrors child nodes being added or removed into a ConfigurationContainer on the FX thread. For
 * those two events it returns a promise that completes once the container is updated, and for any
 * other event it returns null. The container is weakly held, and the listener removes itself once
 * the container is gone.
 */
package com.evtator.dv.gui.util;

import com.evtator.dv.config.DvConfigNode;
import com.evtator.dv.gui.view.config.ConfigurationContainer;
import com.evtator.dv.util.Promise;
import com.evtator.dv.util.ThreadUtil;

import java.lang.ref.WeakReference;

public class ContainerNodeListenerConnector implements DvConfigNode.NodeListener {

	private final WeakReference<ConfigurationContainer> wConfigurationContainer;

	public ContainerNodeListenerConnector(final ConfigurationContainer configurationContainer) {
		this.wConfigurationContainer = new WeakReference<>(configurationContainer);
	}

	@Override
	public Promise changed(final DvConfigNode parentNode, final NodeEvents event, final String changeKey) {
		final ConfigurationContainer configurationContainer = wConfigurationContainer.get();
		if (configurationContainer == null) {
			// Remove listener if it's dead (ConfContainer got GC'd).
			parentNode.removeNodeListener(this);
			return null;
		}

		// Created for every event but returned only for the two handled cases.
		final Promise promise = new Promise();

		switch (event) {
			case CHILD_ADDED:
				ThreadUtil.ensureFXThread(() -> {
					// The changed key is the child's name, so adding "/" gives its relative node
					// path.
					configurationContainer.addChild(parentNode.getRelativeNodeExisting(changeKey + "/"));
					promise.complete();
				});

				return promise;

			case CHILD_REMOVED:
				ThreadUtil.ensureFXThread(() -> {
					configurationContainer.removeChild(changeKey);
					promise.complete();
				});

				return promise;
		}

		return null;
	}
}
