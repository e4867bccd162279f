package com.evtator.dv.runtime;

import com.evtator.dv.config.DvConfigNode;
import com.evtator.dv.config.DvConfigNodeImmuStruct;
import com.evtator.dv.config.DvConfigTree;
import com.evtator.dv.model.DeviceDescriptor;
import com.evtator.dv.model.Tracking;
import com.evtator.dv.util.AsyncService;
import com.evtator.dv.util.AttributeExistsPromise;
import com.evtator.dv.util.AttributePromise;
import com.evtator.dv.util.EnvConfig;
import com.evtator.dv.util.NodePromise;
import com.evtator.dv.util.Promise;
import com.evtator.dv.util.TelemetryManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;
import java.util.logging.Logger;

import javafx.beans.property.SimpleBooleanProperty;

/**
 * The Device Discovery service
 */
public class DeviceDiscovery {

	private static final Logger log = Logger.getLogger(DeviceDiscovery.class.getName());

	private static final DeviceDiscovery instance = new DeviceDiscovery();
	private final SimpleBooleanProperty updatingProperty = new SimpleBooleanProperty(false);
	private final SimpleBooleanProperty applyingProperty = new SimpleBooleanProperty(false);
	private volatile List<DeviceDescriptor> deviceList;

	public static DeviceDiscovery getInstance() {
		return instance;
	}

	/**
	 * Update the device list. Will not start, if an update is already in progress, or the Runtime is not connected
	 */
	public void updateDeviceList() {
		if (updatingProperty.get()) {
			log.warning("Update of the device list already in progress. Will not start again.");
			return;
		}

		// Discovery needs a connected runtime with a /system/devices/ node; otherwise the call
		// returns without changing updatingProperty.
		if (DvRuntime.getInstance().statusProperty().get() != DvRuntime.Status.CONNECTED) {
			log.warning("Not currently connected to a DV runtime. Will not start device discovery.");
			return;
		}

		if (!DvRuntime.getInstance().getCommunicationInstance().getConfigTree()
			.existsNode("/system/devices/")) {
			log.warning("/system/devices/ config node does not exist. Aborting device discovery");
			return;
		}

		// Set before the background task starts, so a second call made meanwhile is rejected; it
		// is reset in the completion callback.
		updatingProperty.set(true);
		AsyncService.run(() -> {

			DvConfigNodeImmuStruct devicesNode = DvRuntime.getInstance().getCommunicationInstance().getConfigTree()
				.getNodeExisting("/system/devices/");

			// The runtime clears updateAvailableDevices back to false once the scan has finished,
			// which is what the promise below waits for.
			devicesNode.putBool("updateAvailableDevices", true);
			AttributePromise updateAvailablePromise = new AttributePromise(devicesNode, "updateAvailableDevices", false);
			try {
				updateAvailablePromise.waitForCompletion(
					EnvConfig.get("device_discovery_timeout", 2000, Integer.class));
			} catch (TimeoutException e) {
				// We can still continue using the old results
				log.severe("Device discovery timed out. Could not update device list");
			}

			// A new list is built and published only when complete, so callers keep the previous
			// list while it is rebuilt.
			final List<DeviceDescriptor> newDeviceList = new ArrayList<>();
			for (DvConfigNodeImmuStruct deviceNode : devicesNode.getChildrenIS()) {
				DeviceDescriptor descriptor = DeviceDescriptor.fromDiscoveryNode(deviceNode);

				// Skip nodes that could not be turned into a device descriptor
				if (descriptor == null) {
					continue;
				}

				newDeviceList.add(descriptor);
			}
			deviceList = newDeviceList;
			TelemetryManager
				.track(new Tracking.DeviceDiscoveryTrackingItem(deviceList));

		}, () -> updatingProperty.set(false));
	}

	public boolean isUpdating() {
		return updatingProperty.get();
	}

	public SimpleBooleanProperty updatingProperty() {
		return updatingProperty;
	}

	public boolean isApplying() {
		return applyingProperty.get();
	}

	public SimpleBooleanProperty applyingProperty() {
		return applyingProperty;
	}

	public List<DeviceDescriptor> getDeviceList() {
		return deviceList;
	}

	/**
	 * Apply the changes to the config from the given device descriptor in the backend. Will always set
	 * the running attribute to true
	 * @param input the input module node to change
	 * @param deviceDescriptor the device to configure the input module for
	 */
	public void changeInputNode(DvConfigNodeImmuStruct input, DeviceDescriptor deviceDescriptor) {
		if (DvRuntime.getInstance().statusProperty().get() != DvRuntime.Status.CONNECTED) {
			log.warning("Not connected to a runtime. Not changing input");
			return;
		}

		// Reset to false by the completion callback of AsyncService.run.
		applyingProperty.setValue(true);

		AsyncService.run(() -> {
			// We need to halt the old module first
			input.putAttribute("running", new DvConfigTree.ValueContainer(false));
			AttributePromise isRunningPromise = new AttributePromise(input, "isRunning", false);
			try {
				isRunningPromise.waitForCompletion(
					EnvConfig.get("input_stop_timeout", 2000, Integer.class));
			} catch (TimeoutException e) {
				// If this timeouts, we try continuing. The server might have connected to a
				// uncooperative node
				log.severe("Input node stop timed out. Trying to change it anyway");
			}

			String name = input.getName();
			// Read before a possible re-creation, since removing the node discards this value and
			// it is restored afterwards.
			String guiSupport = input.getAttribute("_guiSupport", DvConfigTree.ValueType.STRING).getString();
			String moduleLibrary = input.getAttribute("moduleLibrary", DvConfigTree.ValueType.STRING).getString();

			// If we are not running the same module, the node should be removed and re-created
			if (!deviceDescriptor.openWithModule.equals(moduleLibrary)) {
				// Since there is no way to properly validate the config of this node,
				// we should remove the node and add it again.
				DvConfigNodeImmuStruct mainloopNode = DvRuntime.getInstance().getCommunicationInstance().getConfigTree()
					.getNodeExisting("/mainloop/");

				DvRuntime.getInstance().getCommunicationInstance().removeModule(name);

				// Wait for the old node/module to be completely removed from the ConfigTree
				NodePromise oldNodeRemovalPromise = new NodePromise(mainloopNode,
					name, DvConfigNode.NodeListener.NodeEvents.CHILD_REMOVED);
				try {
					// The module is added again only after the old node is gone, because the new
					// module uses the same name.
					oldNodeRemovalPromise.waitForCompletion(10000);
				} catch (TimeoutException e) {
					throw new RuntimeException("Old input node removal timed out", e);
				}

				DvRuntime.getInstance().getCommunicationInstance().addModule(name, deviceDescriptor.openWithModule);
				NodePromise newNodeCreationPromise = new NodePromise(mainloopNode, name);

				// Wait for the new module to be completely created in the ConfigTree
				try {
					newNodeCreationPromise.waitForCompletion(10000);
				} catch (TimeoutException e) {
					throw new RuntimeException("New input node creation timed out", e);
				}
			}


			DvConfigNodeImmuStruct moduleNode = DvRuntime.getInstance().getCommunicationInstance().getConfigTree()
				.getNodeExisting("/mainloop/" + name + "/");

			// Apply the cached config to the module
			deviceDescriptor.applyConfig(moduleNode);

			// Wait for config sync and see if we had success putting the new _guiSupport component which
			// indicates which dv-gui module to load. We need to wait for this attribute to show up in order to
			// be able to start the module without errors
			Promise attributesPromise = Promise.all(
				new AttributeExistsPromise(moduleNode, "running", DvConfigTree.ValueType.BOOL),
				new AttributeExistsPromise(moduleNode, "_guiSupport", DvConfigTree.ValueType.STRING)
			);
			try {
				attributesPromise.waitForCompletion(1000);
			} catch (TimeoutException e) {
				// This most likely means, that the config tree sync failed
				log.severe("New module attribute creation timed out");
				throw new RuntimeException(e);
			}

			// Now make the module show the GUI correctly, by restoring the previous _guiSupport value

			moduleNode.putAttribute("_guiSupport", new DvConfigTree.ValueContainer(guiSupport));

			// and then configure the module to be running again
			moduleNode.putAttribute("running", new DvConfigTree.ValueContainer(true));
		}, () -> applyingProperty.setValue(false));
	}

}
