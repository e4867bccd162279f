/*
 * Drives a connect menu. It connects with default credentials, or with an address and port typed
 * into a dialog, and it lists recently used endpoints as extra menu items that are rebuilt
 * whenever the credential store's list changes. All connect entries are disabled while the runtime
 * is in managed mode. Credentials from the dialog are added to the store before the connection
 * starts. The list listener is registered before the store is asked to load saved credentials, so
 * a change made by that load also rebuilds the menu.
 */
package com.evtator.dv.gui.controller;

import com.evtator.dv.gui.view.StyledDialogs;
import com.evtator.dv.model.ConnectionCredentials;
import com.evtator.dv.model.ConnectionCredentialsStore;
import com.evtator.dv.runtime.DvRuntime;

import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.collections.ListChangeListener;
import javafx.collections.WeakListChangeListener;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

import org.kordamp.ikonli.javafx.FontIcon;

public class ConnectToMenuController {
    private final static Logger log = Logger.getLogger(ConnectToMenuController.class.getName());

    @FXML
    private Menu connectToMenu;
    @FXML
    private MenuItem connectLocalhostItem;
    @FXML
    private MenuItem connectOtherItem;
    @FXML
    private MenuItem clearHistoryItem;
    @FXML
    private CheckMenuItem manageLocalRuntimeInstancesItem;
    /**
     * Kept in a field because the store holds it only through a WeakListChangeListener. Without
     * this strong reference the listener could be garbage-collected, and the recent-endpoint items
     * would stop updating.
     */
    private ListChangeListener<ConnectionCredentials> lastUsedCredentialsChangeListener;

    public void initialize() {
        // The binding is bidirectional, so ticking the item switches managed mode on or off and a
        // change made elsewhere updates the tick.
        manageLocalRuntimeInstancesItem.selectedProperty().bindBidirectional(DvRuntime.getInstance().isInManagedRuntimeMode);
        connectLocalhostItem.disableProperty().bind(DvRuntime.getInstance().isInManagedRuntimeMode);
        connectOtherItem.disableProperty().bind(DvRuntime.getInstance().isInManagedRuntimeMode);
        
        // Set up connect with the default credentials
        connectLocalhostItem.setOnAction(actionEvent -> DvRuntime.getInstance().connectDefaultCredentials());

        // Set up connect to other host
        connectOtherItem.setOnAction(actionEvent -> {
            ConnectionCredentials credentials = showConnectOtherDialog();

            // A null result covers both Cancel and a port that does not parse as an integer.
            if (credentials == null) {
                log.warning("Invalid credentials or no credentials entered. Will not connect.");
            } else {
                ConnectionCredentialsStore.addCredentials(credentials);
                DvRuntime.getInstance().connectTo(credentials);
            }
        });

        // Set up clear history button
        clearHistoryItem.disableProperty().bind(Bindings.createBooleanBinding(() -> ConnectionCredentialsStore.lastUsedCredentials.isEmpty(),
                ConnectionCredentialsStore.lastUsedCredentials).or(DvRuntime.getInstance().isInManagedRuntimeMode));


        // Items from index 6 onward are treated as history, so the menu's first six items must be
        // fixed entries. The whole list is re-added on each change, not only the changed elements,
        // so an endpoint at port 4040 appears as "host:4040".
        lastUsedCredentialsChangeListener = change -> {
            connectToMenu.getItems().remove(6, connectToMenu.getItems().size());

            for (ConnectionCredentials credentials : change.getList()) {
                MenuItem item = new MenuItem(String.format("%s:%d", credentials.address, credentials.port));
                item.setOnAction(event -> DvRuntime.getInstance().connectTo(credentials));
                item.disableProperty().bind(DvRuntime.getInstance().isInManagedRuntimeMode);
                connectToMenu.getItems().add(item);
            }
        };
        // The weak wrapper lets the store drop this listener once the controller's field no longer
        // references it.
        ConnectionCredentialsStore.lastUsedCredentials.addListener(
                new WeakListChangeListener<>(lastUsedCredentialsChangeListener)
        );

        // Must follow addListener, otherwise credentials loaded here would not appear in the menu.
        ConnectionCredentialsStore.loadCredentialsFromConfig();

        // Set up clear history of used servers button
        clearHistoryItem.setOnAction(event -> ConnectionCredentialsStore.clearCredentials());

    }

    /**
     * Blocks until the dialog closes. It returns credentials only when Connect is pressed and the
     * port parses. The address text is passed through unchecked.
     */
    private ConnectionCredentials showConnectOtherDialog() {
        Dialog<ConnectionCredentials> dialog = StyledDialogs.dialog();
        dialog.setTitle("Connect to DV runtime");
        dialog.setHeaderText("Connect to remote DV runtime");

        FontIcon icon = new FontIcon("fa-plug");
        icon.setIconSize(30);
        dialog.setGraphic(icon);

        // Set the button types.
        ButtonType connectButtonType = new ButtonType("Connect", ButtonBar.ButtonData.OK_DONE);
        dialog.getDialogPane().getButtonTypes().addAll(connectButtonType, ButtonType.CANCEL);

        // Create the address and port labels and fields.
        GridPane gridPane = new GridPane();
        gridPane.setHgap(10);
        gridPane.setVgap(10);
        gridPane.setPadding(new Insets(20, 20, 10, 10));

        TextField addressField = new TextField();
        addressField.setPromptText("IP / Hostname");

        TextField portField = new TextField();
        portField.setPromptText("Port");

        gridPane.add(new Label("Address:"), 0, 0);
        gridPane.add(addressField, 1, 0);
        gridPane.add(new Label("Port:"), 0, 1);
        gridPane.add(portField, 1, 1);

        dialog.getDialogPane().setContent(gridPane);

        // Request focus on the address field by default.
        Platform.runLater(addressField::requestFocus);

        // Convert the result to connection credentials when the connect button is clicked.
        dialog.setResultConverter(dialogButton -> {
            // For example, port "8080" gives 8080, while "80a" throws and yields null. There is no
            // range check, so "99999" passes through.
            if (dialogButton == connectButtonType) {
                try {
                    int port = Integer.valueOf(portField.getText());
                    return new ConnectionCredentials(addressField.getText(), port);
                } catch (NumberFormatException e) {
                    return null;
                }
            }
            return null;
        });

        // A null from the converter leaves the Optional empty, so Cancel, closing the window and a
        // bad port all return null.
        return dialog.showAndWait().orElse(null);
    }
}
