/*
 * Mirrors the runtime's connection state in the status view. Listeners on the local status and
 * connection-type properties update the labels and icons. Once connected, the listener reads the
 * version and live memory from the runtime's "/system/" config node, and it clears both for any
 * other status. The managed label and the shutdown button are bound straight to runtime
 * properties. Listeners are registered before the properties are bound to the runtime, and the
 * connection attempt starts last.
 */
package com.evtator.dv.gui.controller;

import com.evtator.dv.config.DvConfigNodeImmuStruct;
import com.evtator.dv.config.DvConfigTree;
import com.evtator.dv.gui.util.PropertyAttributeListenerConnector;
import com.evtator.dv.model.ConnectionCredentials;
import com.evtator.dv.runtime.DvRuntime;
import com.evtator.dv.util.HumanizeNumber;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;

import org.kordamp.ikonli.javafx.FontIcon;

/**
 * The FxmlController class for the status view element.
 */
public class StatusViewController {
	/**
	 * A status missing from this map makes get return null, so the status label is set to null
	 * text.
	 */
	private static final Map<DvRuntime.Status, String> STATUS_MESSAGES = new HashMap<>();
	static {
		STATUS_MESSAGES.put(DvRuntime.Status.IDLE, "Idle");
		STATUS_MESSAGES.put(DvRuntime.Status.START_LOCAL_INSTANCE, "Starting up...");
		STATUS_MESSAGES.put(DvRuntime.Status.CONNECT, "Connecting...");
		STATUS_MESSAGES.put(DvRuntime.Status.CONNECTED, "Connected");
		STATUS_MESSAGES.put(DvRuntime.Status.FAIL, "Conn. failed");
		STATUS_MESSAGES.put(DvRuntime.Status.AWAITING_USER_DECISION, "User input");
		STATUS_MESSAGES.put(DvRuntime.Status.SERVER_TERMINATING, "Terminating...");
	}
	private static final Map<DvRuntime.ConnectionType, String> TYPE_MESSAGES = new HashMap<>();
	static {
		TYPE_MESSAGES.put(DvRuntime.ConnectionType.NONE, "Unknown runtime type");
		TYPE_MESSAGES.put(DvRuntime.ConnectionType.LOCAL, "Local runtime");
		TYPE_MESSAGES.put(DvRuntime.ConnectionType.REMOTE, "Remote runtime");
	}

	@FXML
	private FontIcon connectionSuccessIcon;
	@FXML
	private FontIcon connectionFailIcon;
	@FXML
	private ProgressIndicator connectionProgressIndicator;
	@FXML
	private Label connectionStatusLabel;
	@FXML
	private Label managedLabel;
	@FXML
	private Label connectionCredentialsLabel;
	@FXML
	private Label connectionTypeLabel;
	@FXML
	private Label runtimeVersionLabel;
	@FXML
	private Label runtimeMemoryLabel;
	@FXML
	private Button shutdownRuntimeButton;

	private final SimpleObjectProperty<DvRuntime.Status> runtimeStatusProperty = new SimpleObjectProperty<>();
	private final SimpleObjectProperty<DvRuntime.ConnectionType> connectionTypeProperty = new SimpleObjectProperty<>();
	private final SimpleLongProperty runtimeMemoryProperty = new SimpleLongProperty(0);

	public void initialize() {
		runtimeStatusProperty.addListener((observableValue, oldStatus, newStatus) -> {
			connectionStatusLabel.setText(STATUS_MESSAGES.get(newStatus));
			connectionSuccessIcon.setVisible(newStatus == DvRuntime.Status.CONNECTED);
			connectionFailIcon.setVisible(newStatus == DvRuntime.Status.FAIL);
			// Only CONNECT and AWAITING_USER_DECISION show the spinner, so IDLE,
			// START_LOCAL_INSTANCE and SERVER_TERMINATING show none of the three indicators.
			connectionProgressIndicator
					.setVisible(newStatus == DvRuntime.Status.CONNECT || newStatus == DvRuntime.Status.AWAITING_USER_DECISION);

			ConnectionCredentials credentials = DvRuntime.getInstance().getCredentials();
			// Credentials are re-read on every status change, so the label always shows the
			// address and port the runtime holds at that moment, as "address:port".
			connectionCredentialsLabel.setText(String.format("%s:%d", credentials.address, credentials.port));

			if (newStatus == DvRuntime.Status.CONNECTED) {
				DvConfigNodeImmuStruct systemNode = DvRuntime.getInstance()
						.getCommunicationInstance()
						.getConfigTree()
						.getNodeExisting("/system/");

				// If the attribute is absent or not a string, the label keeps its previous text,
				// which is empty after any earlier non-connected status.
				if (systemNode.attributeExists("version", DvConfigTree.ValueType.STRING)) {
					runtimeVersionLabel.setText(systemNode.getString("version"));
				}

				// create a custom binding
				runtimeMemoryLabel.textProperty()
						.bind(HumanizeNumber.formatBinding(runtimeMemoryProperty, true, "B"));
				// The connector pushes the node's "physicalMemory" attribute into the property,
				// and the binding above turns each new value into humanized text with unit "B".
				PropertyAttributeListenerConnector.connect(runtimeMemoryProperty, systemNode, "physicalMemory");
			}
			else {
				// reset everything
				runtimeVersionLabel.setText("");
				// Unbinding must come first, because setting a bound JavaFX property throws.
				runtimeMemoryLabel.textProperty().unbind();
				runtimeMemoryLabel.textProperty().setValue("");
			}

		});

		managedLabel.textProperty().bind(Bindings.createStringBinding(() -> DvRuntime.getInstance().isInManagedRuntimeMode.get() ? "Managed by DV" : "Managed by user", DvRuntime.getInstance().isInManagedRuntimeMode));

		shutdownRuntimeButton.setOnAction(event -> DvRuntime.getInstance().shutdownUnmanagedInstance());
		// The button is enabled only when the runtime is neither in managed mode nor running as a
		// system service.
		shutdownRuntimeButton.disableProperty().bind(Bindings.or(DvRuntime.getInstance().isInManagedRuntimeMode, DvRuntime.getInstance().systemServiceProperty()));

		connectionTypeProperty.addListener((observableValue, oldType, newType) -> {
			connectionTypeLabel.setText(TYPE_MESSAGES.get(newType));
		});

		// Binding happens after the listeners are added, so the first status value from the
		// runtime already updates the labels. The default connection is only started after both
		// bindings exist.
		runtimeStatusProperty.bind(DvRuntime.getInstance().statusProperty());
		connectionTypeProperty.bind(DvRuntime.getInstance().connectionTypeProperty());

		// initiate connection to default connectionCredentials
		DvRuntime.getInstance().connectDefaultCredentials();
	}
}
