package com.evtator.dv.runtime;

import com.evtator.dv.config.DvConfigNodeImmuStruct;
import com.evtator.dv.config.DvConfigTree;
import com.evtator.dv.model.ModuleDescriptor;
import com.evtator.dv.model.Tracking;
import com.evtator.dv.util.AsyncService;
import com.evtator.dv.util.AttributePromise;
import com.evtator.dv.util.EnvConfig;
import com.evtator.dv.util.TelemetryManager;

import java.util.ArrayList;
import java.util.concurrent.TimeoutException;
import java.util.logging.Logger;

import javafx.beans.property.ReadOnlyListWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Singleton that runs module discovery on the runtime and exposes the result as an observable list
 * for the UI.
 */
public class ModuleDiscovery {
    private static final Logger log = Logger.getLogger(ModuleDiscovery.class.getName());
    private static final ModuleDiscovery instance = new ModuleDiscovery();

    private final ReadOnlyListWrapper<ModuleDescriptor> moduleList = new ReadOnlyListWrapper<>(
        FXCollections.observableArrayList());
    private final SimpleBooleanProperty updating = new SimpleBooleanProperty(false);

    public static ModuleDiscovery getInstance() {
        return instance;
    }

    /**
     * Send the command to server to perform module discovery, waits
     * until discovery is finished, and updates the moduleList when
     * finished.
     */
    public void updateModuleList() {
        if (DvRuntime.getInstance().statusProperty().get() != DvRuntime.Status.CONNECTED) {
            log.warning("No runtime connected, will not perform module discovery");
            return;
        }

        // The updating flag is set and cleared on the JavaFX thread, so the check and the set
        // below are not interleaved with the completion handler.
        if (updating.get()) {
            log.fine("Module discovery already running. Won't start another module discovery");
            return;
        }

        final DvConfigNodeImmuStruct moduleDiscoveryNode = DvRuntime.getInstance().getCommunicationInstance().getConfigTree()
                .getNodeExisting("/system/modules/");

        // Set before the task is queued so a second call made meanwhile is rejected.
        updating.set(true);

        AsyncService.run(() -> {
            // first, trigger module discovery so the nodes in the config tree update
            moduleDiscoveryNode.putAttribute("updateModulesInformation", new DvConfigTree.ValueContainer(true));

            // Discovery is finished when the runtime resets updateModulesInformation to false.
            final AttributePromise discovery = new AttributePromise(moduleDiscoveryNode, "updateModulesInformation", false);
            try {
                // The timeout comes from user preferences, 5000 ms by default. On timeout the list
                // is still rebuilt from whatever nodes exist.
                discovery.waitForCompletion(EnvConfig.get("module_discovery_timeout", 5000, Integer.class));
            } catch (TimeoutException e) {
                log.warning("Module discovery timed out. Module list may be incomplete.");
            }
        }, () -> {
            // retrieve existing module information in config tree and update the ObservableLists

            final ArrayList<ModuleDescriptor> modules = new ArrayList<>();

            // finally read the results from the modules node in the config tree
            for (DvConfigNodeImmuStruct moduleNode : moduleDiscoveryNode.getChildrenIS()) {
                // An empty string would split into one empty path, so it is mapped to an empty
                // array. Paths are separated by '|'.
                final String[] altPaths = moduleNode.getString("alternativePaths").isEmpty()
                        ? new String[0] : moduleNode.getString("alternativePaths").split("\\|");

                modules.add(new ModuleDescriptor(moduleNode.getName(),
                        moduleNode.getString("description"),
                        moduleNode.getString("path"),
                        moduleNode.getInt("version"),
                        altPaths));
            }

            // Runs on the JavaFX thread through AsyncService, so bound UI lists are updated
            // safely.
            moduleList.setAll(modules);

            // track telemetry information on the found modules
            TelemetryManager.track(new Tracking.ModuleDiscoveryTrackingItem(moduleList));

            // Cleared only in the completion handler, and AsyncService also runs that handler
            // after a failure, so the flag cannot stay stuck.
            updating.set(false);
        });
    }

    /**
     * Returns a read only view of the discovered modules
     * @return read only list with module informations
     */
    public ObservableList<ModuleDescriptor> getModuleList() {
        return moduleList.getReadOnlyProperty();
    }

    public boolean isUpdating() {
        return updating.get();
    }

    public SimpleBooleanProperty updatingProperty() {
        return updating;
    }
}
