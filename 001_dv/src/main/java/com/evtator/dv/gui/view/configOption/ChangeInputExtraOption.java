/*
 * Input source selector that lists discovered devices plus a file option in a menu button and
 * switches the config node's input when one is picked. The list is rebuilt by updateView whenever
 * the node starts running, its file attribute changes, or device discovery finishes updating or
 * applying. The button text shows the device judged most likely current. Clicking the menu starts
 * a device list refresh, and its completion rebuilds the menu.
 */
package com.evtator.dv.gui.view.configOption;

import com.evtator.dv.config.DvConfigNodeImmuStruct;
import com.evtator.dv.gui.util.PropertyAttributeListenerConnector;
import com.evtator.dv.gui.view.LoadingMenuItem;
import com.evtator.dv.gui.view.TitleMenuItem;
import com.evtator.dv.model.DeviceDescriptor;
import com.evtator.dv.runtime.DeviceDiscovery;

import java.util.logging.Logger;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;

public class ChangeInputExtraOption extends BaseConfigOption {
    private static final Logger log = Logger.getLogger(ChangeInputExtraOption.class.getName());
    private MenuButton inputMenu;
    private final SimpleBooleanProperty isRunningProperty = new SimpleBooleanProperty();
    private final SimpleBooleanProperty deviceDiscoveryUpdatingProperty = new SimpleBooleanProperty();
    private final SimpleBooleanProperty deviceDiscoveryApplyingProperty = new SimpleBooleanProperty();
    private final SimpleObjectProperty<DeviceDescriptor> currentDescriptor = new SimpleObjectProperty<>(DeviceDescriptor.unknownDescriptor());
    /**
     * Guards updateView so an invalid current descriptor triggers at most one refresh over this
     * view's lifetime.
     */
    private boolean deviceListRefreshAttempted = false;
    private final SimpleStringProperty fileProperty = new SimpleStringProperty("");

    public ChangeInputExtraOption(String name, DvConfigNodeImmuStruct configNode) {
        // Created as an extra option, so the base class skips the attribute lookups and the
        // wrapper adds no context menu.
        super(name, configNode, true);

        // Layout runs first because setupBindings attaches a click handler and bindings to
        // inputMenu, which setupLayout creates.
        setupLayout();
        setupBindings();

        // Update
        updateView();
    }

    private void setupLayout() {
        TitleLabel label = new TitleLabel(name);

        inputMenu = new MenuButton();
        inputMenu.getStyleClass().add("input-select-menu");
        inputMenu.prefWidthProperty().bind(widthProperty());
        // This loading item sits at index 0 and is kept by every rebuild in updateView.
        inputMenu.getItems().add(new LoadingMenuItem(DeviceDiscovery.getInstance().updatingProperty(), "Looking for devices...", "Device list up-to-date"));

        getChildren().add(label);
        getChildren().add(inputMenu);
    }

    private void setupBindings() {
        // Is it running?
        this.isRunningProperty.addListener((observable, oldValue, newValue) -> {
            if (newValue) {
                updateView();
            }
        });

        // Update properties
        deviceDiscoveryUpdatingProperty.addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                // Done updating
                updateView();
            }
        });

        deviceDiscoveryApplyingProperty.addListener((observable, oldValue, newValue) -> {
            if (!newValue) {
                // Done applying
                updateView();
            }
        });

        fileProperty.addListener(observable -> updateView());


        // Refresh the device list when the menu is clicked
        inputMenu.setOnMouseClicked((_event) -> {
            DeviceDiscovery.getInstance().updateDeviceList();
        });

        // Connect properties
        inputMenu.disableProperty().bind(deviceDiscoveryApplyingProperty);
        inputMenu.textProperty().bind(Bindings.createStringBinding(() -> currentDescriptor.get().getName(), currentDescriptor));

        PropertyAttributeListenerConnector.connect(isRunningProperty, configNode, "isRunning");
        PropertyAttributeListenerConnector.connect(fileProperty, configNode, "file");

        deviceDiscoveryApplyingProperty.bind(DeviceDiscovery.getInstance().applyingProperty());
        deviceDiscoveryUpdatingProperty.bind(DeviceDiscovery.getInstance().updatingProperty());
    }

    private void updateView() {
        if (!currentDescriptor.get().valid && !deviceListRefreshAttempted) {
            deviceListRefreshAttempted = true;
            DeviceDiscovery.getInstance().updateDeviceList();
        }

        // Without a scene the menu is not rebuilt; a later trigger such as discovery finishing
        // will rebuild it.
        if (this.getScene() == null) {
            return;
        }

        inputMenu.getItems().remove(1, inputMenu.getItems().size()); // Clear out all elements except for the loading menu item
        inputMenu.getItems().add(new TitleMenuItem("Devices"));

        // Populate the devices list
        if (DeviceDiscovery.getInstance().getDeviceList() != null) {
            // Example: two devices give, after the loading item, Devices, both devices, Files and
            // File, six items in all. Each item captures its own descriptor for changeInputNode.
            for (DeviceDescriptor device : DeviceDiscovery.getInstance().getDeviceList()) {
                MenuItem deviceMenuItem = new MenuItem(device.getName());
                deviceMenuItem.setOnAction((ex) -> DeviceDiscovery.getInstance().changeInputNode(configNode, device));

                inputMenu.getItems().add(deviceMenuItem);
            }

            // Did we find any devices?
            if (DeviceDiscovery.getInstance().getDeviceList().isEmpty()) {
                MenuItem noDevicesFoundItem = new MenuItem("No devices found");
                noDevicesFoundItem.setDisable(true);

                inputMenu.getItems().add(noDevicesFoundItem);
            }
        }

        // make sure file is an option
        inputMenu.getItems().add(new TitleMenuItem("Files"));

        // Added even when the device list is null, so switching to file input stays possible
        // without discovery.
        MenuItem fileMenuItem = new MenuItem("File");
        fileMenuItem.setOnAction((ex) -> DeviceDiscovery.getInstance().changeInputNode(configNode, DeviceDescriptor.fileDeviceDescriptor()));

        inputMenu.getItems().add(fileMenuItem);

        // Recomputed on every rebuild, and the text binding then shows its name; the device list
        // passed here may be null.
        currentDescriptor.set(DeviceDescriptor.findMostLikelyCurrentDevice(configNode, DeviceDiscovery.getInstance().getDeviceList()));
    }
}
