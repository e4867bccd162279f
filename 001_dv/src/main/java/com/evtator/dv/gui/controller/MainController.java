package com.evtator.dv.gui.controller;

import com.evtator.dv.gui.view.StyledAlert;
import com.evtator.dv.gui.view.StyledDialogs;
import com.evtator.dv.runtime.DvRuntime;
import com.evtator.dv.util.AsyncService;
import com.evtator.dv.util.EnvConfig;
import com.evtator.dv.util.OSUtil;
import com.evtator.dv.util.TelemetryManager;
import com.evtator.dv.util.VersionManager;

import java.io.File;
import java.io.IOException;
import java.util.Optional;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextInputDialog;

/**
 * Controller for the main window: wires menus to actions, binds panel visibility to the View check
 * items, and shows overlays driven by the runtime status.
 */
public class MainController {
	private static final Logger log = Logger.getLogger(MainController.class.getName());

	@FXML
	private MenuBar menuBar;
	@FXML
	private MenuItem aboutMenuItem;
	@FXML
	private MenuItem newProjectMenuItem;
	@FXML
	private MenuItem openProjectMenuItem;
	@FXML
	private MenuItem saveProjectMenuItem;
	@FXML
	private MenuItem saveProjectAsMenuItem;
	@FXML
	private MenuItem closeMenuItem;
	@FXML
	private MenuItem resetConfigMenuItem;
	@FXML
	private MenuItem dumpConfigTreeMenuItem;

	@FXML
	private MenuItem updateCameraMenuItem;
	@FXML
	private MenuItem convertMenuItem;

	@FXML
	private CheckMenuItem showLeftBarMenuItem;
	@FXML
	private CheckMenuItem showConsoleMenuItem;
	@FXML
	private CheckMenuItem showConfigMenuItem;

	@FXML
	private ProjectListController projectListController;

	@FXML
	private ConfigTreeController configTreeController;
	@FXML
	private StatusViewController statusViewController;
	@FXML
	private VisualizerViewController visualizerViewController;
	@FXML
	private EditorViewController editorViewController;

	@FXML
	private Node consoleContainer;
	@FXML
	private Node configTree;

	@FXML
	private Node leftBar;

	@FXML
	private SplitPane mainSplitPane;
	@FXML
	private SplitPane consoleSplitPane;

	@FXML
	private Node globalLoadingOverlay;
	@FXML
	private Node globalLoadingIndicator;
	@FXML
	private Node globalWaitingForRuntimeIndicator;
	@FXML
	private Button enableManagedRuntimeButton;

	@FXML
	private Node globalCrashOverlay;
	@FXML
	private Node globalCrashIndicator;
	@FXML
	private Button restartRuntimeButton;

	public void initialize() {
		// Initialize main view.
		configTreeController.initMainView();

		// Initialize menus and link them to functionality.
		if (OSUtil.isMac()) {
			// On macOS the menus move into the system menu bar instead of the window.
			menuBar.setUseSystemMenuBar(true);
		}

		aboutMenuItem.setOnAction((event) -> AboutDialogController.launchAboutDialog());

		closeMenuItem.setOnAction((event) -> {
			// askUserForShutdown returns false when quitting should go ahead; only then does the
			// app exit.
			if (!DvRuntime.getInstance().askUserForShutdown(true)) {
				// User wants to quit, so we exit the app.
				Platform.exit();
			}
		});

		newProjectMenuItem.setOnAction((event) -> projectListController.initiateNewProject());
		openProjectMenuItem.setOnAction((event) -> projectListController.showOpenProjectDialog());
		saveProjectMenuItem.setOnAction((event) -> projectListController.saveCurrentProject());
		saveProjectAsMenuItem.setOnAction((event) -> projectListController.saveProjectAs());

		// Hands the project list controller to the runtime before any project action can fire.
		DvRuntime.getInstance().setProjectListControllerLink(projectListController);

		updateCameraMenuItem.setOnAction((event) -> launchFlashy());
		convertMenuItem.setOnAction((event) -> ConverterController.launchConverter());
		resetConfigMenuItem.setOnAction((event) -> resetAllConfig());
		dumpConfigTreeMenuItem.setOnAction((event) -> DvRuntime.getInstance().dumpTreeToLog());

		// View nodes get bound to the checkboxes' values.
		leftBar.visibleProperty().bind(showLeftBarMenuItem.selectedProperty());
		// Binding managed as well as visible lets a hidden panel give its space back to the layout
		// instead of leaving a gap.
		leftBar.managedProperty().bind(showLeftBarMenuItem.selectedProperty());

		consoleContainer.visibleProperty().bind(showConsoleMenuItem.selectedProperty());
		consoleContainer.managedProperty().bind(showConsoleMenuItem.selectedProperty());

		configTree.visibleProperty().bind(showConfigMenuItem.selectedProperty());
		configTree.managedProperty().bind(showConfigMenuItem.selectedProperty());

		// Global loading/waiting overlay.
		// Only visible while connecting to runtime.
		globalLoadingOverlay.visibleProperty()
			.bind(Bindings.createBooleanBinding(
				() -> DvRuntime.getInstance().statusProperty().get().equals(DvRuntime.Status.CONNECT),
				DvRuntime.getInstance().statusProperty()));

		// If managed runtime, show normal loading indicator.
		globalLoadingIndicator.visibleProperty()
			.bind(globalLoadingOverlay.visibleProperty().and(DvRuntime.getInstance().isInManagedRuntimeMode));

		// If not managed runtime (someone else manages), show waiting indicator.
		globalWaitingForRuntimeIndicator.visibleProperty()
			.bind(globalLoadingOverlay.visibleProperty().and(DvRuntime.getInstance().isInManagedRuntimeMode.not()));

		// Switching to managed mode flips the loading indicator from "waiting" to the normal
		// spinner through the bindings above.
		enableManagedRuntimeButton
			.setOnAction((event) -> DvRuntime.getInstance().isInManagedRuntimeMode.set(true));

		// Global crash overlay.
		// Only visible while runtime has failed.
		globalCrashOverlay.visibleProperty()
			.bind(Bindings.createBooleanBinding(
				() -> DvRuntime.getInstance().statusProperty().get().equals(DvRuntime.Status.FAIL),
				DvRuntime.getInstance().statusProperty()));

		// If managed runtime, show normal failure indicator.
		globalCrashIndicator.visibleProperty()
			.bind(globalCrashOverlay.visibleProperty().and(DvRuntime.getInstance().isInManagedRuntimeMode));

		// Only reachable while the crash overlay shows, that is while the status is FAIL.
		restartRuntimeButton.setOnAction((event) -> DvRuntime.getInstance().reconnect());
	}

	// Parts that need to be initialized when UI is ready.
	public void handleOnShown() {
		// Lay the window out at its shown size first: a later resize would move the restored dividers.
		mainSplitPane.getScene().getRoot().layout();

		// Ensure that divider position is consistent with views being shown/hidden.
		showLeftBarMenuItem.selectedProperty().addListener((observable, oldValue, newValue) -> {
			// Hiding collapses the left divider to 0.0, so the left bar takes no width.
			if (!newValue) {
				// Hide.
				mainSplitPane.setDividerPosition(0, 0.0);
			}
			else {
				// Show, put to former position.
				mainSplitPane.setDividerPosition(0, EnvConfig.get("left_bar_split_position", 0.05, Double.class));
			}
		});

		// Console sits below the divider, so hiding pushes the divider to 1.0 (bottom edge).
		showConsoleMenuItem.selectedProperty().addListener((observable, oldValue, newValue) -> {
			if (!newValue) {
				// Hide.
				consoleSplitPane.setDividerPosition(0, 1.0);
			}
			else {
				// Show, put to former position.
				consoleSplitPane.setDividerPosition(0,
					EnvConfig.get("console_split_position", 0.8, Double.class));
			}
		});

		// Config tree is right of divider 1, so hiding pushes it to 1.0 (right edge).
		showConfigMenuItem.selectedProperty().addListener((observable, oldValue, newValue) -> {
			if (!newValue) {
				// Hide.
				mainSplitPane.setDividerPosition(1, 1.0);
			}
			else {
				// Show, put to former position.
				mainSplitPane.setDividerPosition(1, EnvConfig.get("config_split_position", 0.82, Double.class));
			}
		});

		// These listeners are added after the show/hide listeners, and each saves a position only
		// while its panel is shown, so the collapse to 0.0 or 1.0 is never stored as the "former
		// position".
		mainSplitPane.getDividers()
			.get(0)
			.positionProperty()
			.addListener(new DividerListener("left_bar_split_position", showLeftBarMenuItem.selectedProperty()));
		mainSplitPane.getDividers()
			.get(1)
			.positionProperty()
			.addListener(new DividerListener("config_split_position", showConfigMenuItem.selectedProperty()));
		consoleSplitPane.getDividers()
			.get(0)
			.positionProperty()
			.addListener(new DividerListener("console_split_position", showConsoleMenuItem.selectedProperty()));

		// Setting true fires the listeners above only if the value changes, restoring each divider
		// from the stored or default position, such as 0.05 for the left bar.
		showLeftBarMenuItem.selectedProperty().setValue(true);
		showConfigMenuItem.selectedProperty().setValue(true);
		showConsoleMenuItem.selectedProperty().setValue(true);

		// Check for telemetry before anything happens.
		TelemetryManager.askForConsentIfNecessary();

		// Check for updates silently.
		VersionManager.getInstance().asyncCheckForUpdates();
	}

	/**
	 * Stores a divider position under retentionKey whenever it moves, but only while the linked
	 * panel is enabled.
	 */
	private static class DividerListener implements ChangeListener<Number> {
		private final String retentionKey;
		private final ObservableValue<Boolean> enabledProperty;

		public DividerListener(String retentionKey, ObservableValue<Boolean> enabledProperty) {
			this.retentionKey = retentionKey;
			this.enabledProperty = enabledProperty;
		}

		@Override
		public void changed(
			final ObservableValue<? extends Number> observable,
			final Number oldValue,
			final Number newValue) {
			// A change made while the panel is hidden is ignored, so the last visible position is
			// kept.
			if (enabledProperty.getValue()) {
				EnvConfig.put(retentionKey, newValue.doubleValue());
			}
		}
	}

	/**
	 * Reset all configuration and close the app.
	 */
	private void resetAllConfig() {
		// First, clear stored configuration.
		EnvConfig.clear();

		// Then, show info dialog (in that order, so we don't clear that dialog's config as well).
		StyledAlert alert = new StyledAlert(Alert.AlertType.CONFIRMATION);
		// Replaces the default buttons with a single OK, so there is no cancel option: the reset
		// has already happened.
		alert.getButtonTypes().clear();
		alert.getButtonTypes().add(new ButtonType("OK", ButtonBar.ButtonData.OK_DONE));

		alert.setTitle("Configuration cleared");
		alert.setHeaderText("Configuration cleared");
		alert.setContentText("Please restart the app to see the effect. \nThe app will close now.");

		// show() does not block; the shutdown below starts at once and the app exits when it
		// finishes, possibly while the dialog is still open.
		alert.show();

		// Finally, shut down managed instance before quitting, on the FX thread that its save
		// question needs.
		DvRuntime.getInstance().shutdownManagedInstance();
		Platform.exit();
	}

	/**
	 * Finds the flashy executable, asks for its path if it is missing, then after confirmation
	 * shuts the managed runtime down, starts flashy and quits.
	 */
	private void launchFlashy() {
		String defaultPath = "/usr/bin/flashy";
		if (OSUtil.isMac()) {
			// Relative to the working directory, two levels up; the Windows path below uses the
			// .bat launcher.
			defaultPath = System.getProperty("user.dir") + "/../../flashy/bin/flashy";
		}
		if (OSUtil.isWindows()) {
			defaultPath = System.getProperty("user.dir") + "\\..\\..\\flashy\\bin\\flashy.bat";
		}

		// A stored location overrides the platform default.
		String flashyPath = EnvConfig
			.get("flashy_executable_location", defaultPath, String.class);

		// Check that flashy exists before starting it.
		File file = new File(flashyPath);
		if (!file.exists()) {
			// Ask the user for the path.
			TextInputDialog dialog = StyledDialogs.textInputDialog(flashyPath);
			dialog.setTitle("Could not find flashy");
			dialog.setHeaderText("Please provide the path where to find the flashy executable.");
			dialog.setContentText("Path:");

			// Show dialog and wait for result.
			Optional<String> result = dialog.showAndWait();
			// A cancelled dialog leaves file pointing to the missing path, so the check below
			// fails and only a log line follows.
			if (result.isPresent()) {
				flashyPath = result.get();
				// The entered path is saved even if it does not exist, so it becomes the default
				// next time.
				EnvConfig.put("flashy_executable_location", flashyPath);
				file = new File(flashyPath);
			}
		}

		// A file that exists but is not executable gets the same "could not find" log as a missing
		// one.
		if (file.exists() && file.canExecute()) {
			// Flashy found, execute it.
			try {
				// Resolved before the process starts, so ".." segments from the default path are
				// removed.
				String flashyCanonicalPath = file.getCanonicalPath();

				// Inform the user and prompt for acknowledgement.
				StyledAlert alert = new StyledAlert(Alert.AlertType.CONFIRMATION);

				alert.setTitle("Starting flashy");
				alert.setHeaderText("Starting firmware update utility..");
				alert.setContentText(
					"Please wait until the firmware utility is loaded."
						+ " If your DV runtime is running as a Unix service, please make sure to turn that off too for Flashy to work.");

				Optional<ButtonType> ans = alert.showAndWait();

				// If OK is pressed, shut down the managed instance, launch flashy and exit.
				if (ans.isPresent() && (ans.get() == ButtonType.OK)) {
					// Runs on the FX thread and finishes before flashy is started, so flashy does
					// not compete with the runtime for the device.
					DvRuntime.getInstance().shutdownManagedInstance();

					AsyncService.run(() -> {
						try {
							// Pass the path as a single argument so spaces in it are kept.
							Runtime.getRuntime().exec(new String[] { flashyCanonicalPath });
						}
						catch (IOException e) {
							throw new RuntimeException(e);
						}
					}, Platform::exit);
				}

			}
			catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		else {
			// Not found, report error.
			log.severe("Could not find flashy in " + flashyPath + "  - Aborting");
		}
	}
}
