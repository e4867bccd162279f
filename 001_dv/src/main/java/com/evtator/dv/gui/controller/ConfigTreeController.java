/*
 * Drives the configuration tree in two roles. The main window view shows the tree under /mainloop/
 * while the runtime is connected. A single All Options window is built on first use and reused by
 * later showAllOptionsDialog calls. Static properties carry each view's search text and the
 * selected editor node. The All Options window hides whenever the runtime status or the deploying
 * flag changes. Its geometry is stored on close and restored, if it still fits, when the window is
 * first created.
 */
package com.evtator.dv.gui.controller;

import com.evtator.dv.config.DvConfigNodeImmuStruct;
import com.evtator.dv.gui.MainApp;
import com.evtator.dv.gui.util.TextUtils;
import com.evtator.dv.gui.view.config.ConfigurationContainer;
import com.evtator.dv.runtime.DvRuntime;
import com.evtator.dv.util.EnvConfig;

import java.io.IOException;
import java.util.logging.Logger;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Rectangle2D;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Screen;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

public class ConfigTreeController {
	private static final double ALL_OPTIONS_DEFAULT_HEIGHT = 800;
	private static final double ALL_OPTIONS_DEFAULT_WIDTH = 400;

	private static final Logger log = Logger.getLogger(ConfigTreeController.class.getName());

	/**
	 * Created lazily by showAllOptionsDialog together with its controller and never reset, so the
	 * pair stays together for the rest of the run.
	 */
	private static Stage allOptionsDialogStage;
	private static ConfigTreeController allOptionsDialogController;
	/**
	 * Static, so the text outlives any one controller; the modal term is cleared whenever the All
	 * Options window is closed.
	 */
	public static SimpleStringProperty modalSearchTermProperty = new SimpleStringProperty("");
	public static SimpleStringProperty mainWindowSearchTermProperty = new SimpleStringProperty("");
	/**
	 * An empty string means no node is selected, which hides the label bar and its clear button.
	 */
	public static SimpleStringProperty editorSelectedNode = new SimpleStringProperty("");

	@FXML
	private VBox configContainer;
	@FXML
	private TextField quickControlSearchBox;
	@FXML
	private HBox editorSelectedNodeContainer;
	@FXML
	private Label editorSelectedNodeLabel;
	@FXML
	private Button editorSelectedNodeClearButton;

	private final SimpleObjectProperty<DvRuntime.Status> runtimeStatusProperty = new SimpleObjectProperty<>();
	private final SimpleBooleanProperty projectIsBeingDeployedProperty = new SimpleBooleanProperty();
	/**
	 * Guards initModalView so the binding and listeners are added only once per controller.
	 */
	private boolean modalViewBound = false;

	/**
	 * Runs for every loaded instance, main or modal, so both roles get the status and deploying
	 * properties their listeners watch.
	 */
	public void initialize() {
		this.runtimeStatusProperty.bind(DvRuntime.getInstance().statusProperty());
		this.projectIsBeingDeployedProperty.bind(ProjectListController.deployingProperty);

		// Binding managed as well as visible makes the hidden bar take no layout space.
		this.editorSelectedNodeContainer.visibleProperty().bind(editorSelectedNode.isNotEmpty());
		this.editorSelectedNodeContainer.managedProperty().bind(editorSelectedNode.isNotEmpty());
		this.editorSelectedNodeLabel.textProperty().bind(Bindings.createStringBinding(() -> {
			return TextUtils.capitalizeFirstLetter(editorSelectedNode.get());
		}, editorSelectedNode));
		this.editorSelectedNodeClearButton.setOnAction(e -> editorSelectedNode.set(""));
	}

	public void initMainView() {
		quickControlSearchBox.textProperty().bindBidirectional(mainWindowSearchTermProperty);
		// The tree is rebuilt from the /mainloop/ node at level 0 only on a change into CONNECTED;
		// every other new status empties it.
		runtimeStatusProperty.addListener((observable, oldValue, newValue) -> {
			if (newValue == DvRuntime.Status.CONNECTED) {
				var tree = DvRuntime.getInstance().getCommunicationInstance().getConfigTree();
				rebuildTree(tree.getNodeExisting("/mainloop/"), false, false, 0);
			} else {
				clearTree();
			}
		});
	}

	/**
	 * Runs on every showAllOptionsDialog call against the same reused controller; it binds and
	 * listens on the first call only.
	 */
	public void initModalView(DvConfigNodeImmuStruct node, int level) {
		if (!modalViewBound) {
			modalViewBound = true;
			quickControlSearchBox.textProperty().bindBidirectional(modalSearchTermProperty);
			// Any status change, not only a disconnect, hides the window; it reappears only
			// through another showAllOptionsDialog call.
			runtimeStatusProperty.addListener((observable, oldValue, newValue) -> {
				if (allOptionsDialogStage != null) {
					allOptionsDialogStage.hide();
				}
			});
			this.projectIsBeingDeployedProperty.addListener((observable, oldValue, newValue) -> {
				if (allOptionsDialogStage != null) {
					allOptionsDialogStage.hide();
				}
			});
		}
		clearTree();
		rebuildTree(node, true, true, level);
	}

	private void clearTree() {
		this.configContainer.getChildren().clear();
	}

	/**
	 * Replaces the container's content with one ConfigurationContainer for modelNode; the flags
	 * select the modal search layout and its expanded state, and rootLevels is passed through
	 * unchanged.
	 */
	private void rebuildTree(DvConfigNodeImmuStruct modelNode, boolean isModalSearchView, boolean isModalExpanded, int rootLevels) {
		this.clearTree();
		var container = new ConfigurationContainer(modelNode, rootLevels, isModalSearchView, isModalExpanded);
		this.configContainer.getChildren().add(container);
	}

	public static void showAllOptionsDialog(DvConfigNodeImmuStruct node, int rootLevels) {
		// Only the first call loads the FXML and builds the stage; later calls go straight to
		// refreshing the reused controller and showing the existing window.
		if (allOptionsDialogStage == null) {
			FXMLLoader loader = new FXMLLoader(ConfigTreeController.class.getResource("/com/evtator/dv/gui/configTree.fxml"));
			Parent p = null;
			try {
				p = loader.load();
			}
			catch (IOException e) {
				throw new RuntimeException(e);
			}
			// The width of 350 is replaced by the setWidth call below.
			Scene scene = new Scene(p, 350, ALL_OPTIONS_DEFAULT_HEIGHT);
			scene.getStylesheets().add(ConfigTreeController.class.getResource("/com/evtator/dv/gui/styles.css").toExternalForm());
			allOptionsDialogStage = new Stage();
			allOptionsDialogStage.initOwner(MainApp.getPrimaryStage());
			allOptionsDialogStage.setScene(scene);
			allOptionsDialogController = loader.getController();
			// This handler and the setOnCloseRequest one below both run on close: one clears the
			// modal search term, the other stores the geometry.
			allOptionsDialogStage.addEventHandler(WindowEvent.WINDOW_CLOSE_REQUEST, e -> {
				modalSearchTermProperty.setValue("");
			});

			// Set up window size and position (sanity-checked) and overwrite on exit.
			Stage primaryStage = MainApp.getPrimaryStage();
			// Placement uses the first screen overlapping the main window, or the primary screen
			// if none does. For a 2560 by 1400 monitor at minX 1920, width is min(2510, 400) =
			// 400, height min(1350, 800) = 800, x = 1920 + (2560 - 400) / 2 = 3000 and y = minY +
			// 300.
			ObservableList<Screen> screensList = Screen.getScreensForRectangle(primaryStage.getX(),
				primaryStage.getY(), primaryStage.getWidth(), primaryStage.getHeight());
			Rectangle2D firstMonitor = screensList.isEmpty() ? Screen.getPrimary().getVisualBounds() : screensList.get(0).getVisualBounds();
			double defaultWidth = Math.min(firstMonitor.getWidth() - 50, ALL_OPTIONS_DEFAULT_WIDTH);
			double defaultHeight = Math.min(firstMonitor.getHeight() - 50, ALL_OPTIONS_DEFAULT_HEIGHT);
			double defaultX = firstMonitor.getMinX() + (firstMonitor.getWidth() - defaultWidth) / 2;
			double defaultY = firstMonitor.getMinY() + (firstMonitor.getHeight() - defaultHeight) / 2;

			double x = EnvConfig.get("all_options_window_position_x", defaultX, Double.class);
			double y = EnvConfig.get("all_options_window_position_y", defaultY, Double.class);
			double width = EnvConfig.get("all_options_window_width", defaultWidth, Double.class);
			double height = EnvConfig.get("all_options_window_height", defaultHeight, Double.class);

			// Verify window position fits the available screen.
			boolean fitsOnScreen = (x >= firstMonitor.getMinX()) && (x + width < firstMonitor.getMaxX()) && (y >= firstMonitor.getMinY()) && (y + height < firstMonitor.getMaxY());

			// All four edges must lie within that monitor, with right and bottom strictly inside.
			// If any check fails, all four values revert to the defaults.
			allOptionsDialogStage.setX(fitsOnScreen ? x : defaultX);
			allOptionsDialogStage.setY(fitsOnScreen ? y : defaultY);
			allOptionsDialogStage.setWidth(fitsOnScreen ? width : defaultWidth);
			allOptionsDialogStage.setHeight(fitsOnScreen ? height : defaultHeight);

			allOptionsDialogStage.setOnCloseRequest(e -> {
				EnvConfig.put("all_options_window_position_x", allOptionsDialogStage.getX());
				EnvConfig.put("all_options_window_position_y", allOptionsDialogStage.getY());
				EnvConfig.put("all_options_window_width", allOptionsDialogStage.getWidth());
				EnvConfig.put("all_options_window_height", allOptionsDialogStage.getHeight());
			});
		}

		// Each call rebuilds the tree for the given node, so reopening with another node replaces
		// the previous contents.
		allOptionsDialogController.initModalView(node, rootLevels);
		allOptionsDialogStage.show();
		// Ensure it's in the foreground.
		allOptionsDialogStage.toFront();
	}
}
