/*
 * Runs one reused dialog window for editing the list of module search paths. The list view edits
 * an observable list kept in sync with a "|"-joined string. In managed runtime mode that string is
 * saved to the environment config. Each time the runtime status becomes CONNECTED, the string is
 * also linked to the modulesSearchPath attribute of the /system/modules/ node.
 * showModifyPathsDialog builds the stage from FXML once and reuses it, and the browse and done
 * handlers rely on that static stage.
 */
package com.evtator.dv.gui.controller;

import com.evtator.dv.config.DvConfigNodeImmuStruct;
import com.evtator.dv.gui.MainApp;
import com.evtator.dv.gui.util.JoinedListStringBinding;
import com.evtator.dv.gui.util.PropertyAttributeListenerConnector;
import com.evtator.dv.gui.view.StyledDialogs;
import com.evtator.dv.runtime.DvRuntime;
import com.evtator.dv.util.EnvConfig;
import com.evtator.dv.util.FileChooserUtil;

import java.io.File;
import java.io.IOException;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.stage.Stage;

import org.kordamp.ikonli.javafx.FontIcon;

public class ModuleSearchPathController {
	@FXML
	private ListView<String> pathsListView;
	@FXML
	private Button browseButton;
	@FXML
	private Button addManualButton;
	@FXML
	private Button removePathButton;
	@FXML
	private Button doneButton;

	/**
	 * Mirrors the runtime status through a binding, so the listener below reacts to each change
	 * into CONNECTED.
	 */
	private final SimpleObjectProperty<DvRuntime.Status> runtimeStatusProperty = new SimpleObjectProperty<>();
	private final SimpleStringProperty pathsListStringProperty = new SimpleStringProperty();
	private final ObservableList<String> pathsListProperty = FXCollections.observableArrayList();

	/**
	 * Set once by showModifyPathsDialog and never reset, so later calls show the same window and
	 * keep the same controller state.
	 */
	private static Stage modifyPathsDialogStage = null;

	public void initialize() {
		pathsListView.setPlaceholder(new Label("No user paths added"));

		// Keep the list and its "|"-joined string form in sync.
		JoinedListStringBinding.bindBidirectional(pathsListStringProperty, pathsListProperty, "|");

		pathsListView.setItems(pathsListProperty);

		pathsListStringProperty.addListener((observable, oldValue, newValue) -> {
			// Only managed runtime mode stores the paths locally, and null values are skipped.
			if (DvRuntime.getInstance().isInManagedRuntimeMode.get() && newValue != null) {
				EnvConfig.put("local_modules_search_path", newValue);
			}
		});

		runtimeStatusProperty.addListener((observable, oldStatus, newStatus) -> {
			if (newStatus == DvRuntime.Status.CONNECTED) {
				// This runs again on every reconnect, connecting anew to the fresh config tree.
				setupBindings();
			}
		});
		// The binding is made after the listener is added. If the runtime is already CONNECTED,
		// the change from the initial null value fires the listener, so the bindings are set up at
		// once.
		runtimeStatusProperty.bind(DvRuntime.getInstance().statusProperty());

		// Removing is only possible with a selected entry in a non-empty list.
		removePathButton.disableProperty()
			.bind(Bindings.createBooleanBinding(() -> pathsListView.getSelectionModel().getSelectedItem() == null,
				pathsListView.getSelectionModel().selectedItemProperty()).or(Bindings.size(pathsListProperty).isEqualTo(0)));

		// Removes by index rather than by value, so with duplicate entries only the selected one
		// is removed.
		removePathButton
			.setOnAction((event) -> pathsListProperty.remove(pathsListView.getSelectionModel().getSelectedIndex()));

		browseButton.setOnAction((event) -> {
			// A cancelled chooser returns null, and nothing is added.
			String path = showBrowsePathDialog();
			if (path != null) {
				pathsListProperty.add(path);
			}
		});

		addManualButton.setOnAction((event) -> {
			String path = showAddManualDialog();
			if (path != null) {
				pathsListProperty.add(path);
			}
		});

		doneButton.setOnAction((event) -> modifyPathsDialogStage.close());
	}

	private void setupBindings() {
		// Runs again on every CONNECTED status, taking the node from the current communication
		// instance's config tree.
		DvConfigNodeImmuStruct nodeExisting = DvRuntime.getInstance().getCommunicationInstance().getConfigTree()
			.getNodeExisting("/system/modules/");

		// Bind the joined string to the modulesSearchPath attribute of the modules node.
		PropertyAttributeListenerConnector.connect(pathsListStringProperty, nodeExisting, "modulesSearchPath");
	}

	private String showBrowsePathDialog() {
		// The chooser is owned by the dialog window. The stage is already assigned by the time any
		// button can be clicked.
		File file = FileChooserUtil.setupDirectory("search path", "")
			.showDialog(modifyPathsDialogStage.getScene().getWindow());

		return (file != null) ? file.getAbsolutePath() : null;
	}

	private String showAddManualDialog() {
		StyledDialogs.StyledTextInputDialog dialog = StyledDialogs.textInputDialog(null);
		dialog.setTitle("Add new module search path");
		dialog.setHeaderText("Add new module search path");
		dialog.setContentText("Path:");

		FontIcon icon = new FontIcon("fa-folder-o");
		icon.setIconSize(48);

		dialog.setGraphic(icon);

		// Show dialog and wait for result.
		return dialog.showAndWait().orElse(null);
	}

	public static void showModifyPathsDialog() {
		if (modifyPathsDialogStage == null) {
			// Both resource paths start with "/", so they resolve from the classpath root whatever
			// class is used to look them up.
			FXMLLoader loader = new FXMLLoader(
				ConfigTreeController.class.getResource("/com/evtator/dv/gui/moduleSearchPathView.fxml"));

			Parent root = null;
			try {
				root = loader.load();
			}
			catch (IOException e) {
				// A load failure leaves the stage null, so the next call tries to load again.
				throw new RuntimeException(e);
			}

			Scene scene = new Scene(root, 500, 300);
			scene.getStylesheets().add(ConfigTreeController.class.getResource("/com/evtator/dv/gui/styles.css").toExternalForm());

			modifyPathsDialogStage = new Stage();
			modifyPathsDialogStage.initOwner(MainApp.getPrimaryStage());
			modifyPathsDialogStage.setScene(scene);
		}

		modifyPathsDialogStage.show();
	}
}
