/*
 * Fills the application-modal About dialog. It shows the version with a Stable or Edge tag,
 * update-check controls that mirror VersionManager's checking state, the bundled license text and
 * the telemetry UID. Each launchAboutDialog call creates a new loader, controller and stage.
 */
package com.evtator.dv.gui.controller;

import com.evtator.dv.gui.MainApp;
import com.evtator.dv.gui.view.SelectableLabel;
import com.evtator.dv.util.TelemetryManager;
import com.evtator.dv.util.VersionManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.logging.Logger;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextArea;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class AboutDialogController {
	private static final Logger log = Logger.getLogger(AboutDialogController.class.getName());

	@FXML
	private Label versionLabel;
	@FXML
	private Button checkForUpdatesButton;
	@FXML
	private Button reviewTelemetryConsentButton;
	@FXML
	private ProgressIndicator checkForUpdatesProgressIndicator;
	@FXML
	private Label updateStatusLabel;
	@FXML
	private SelectableLabel uidLabel;
	@FXML
	private TextArea licenseTextArea;

	private final SimpleBooleanProperty checkingForUpdateProperty = new SimpleBooleanProperty(false);

	public void initialize() {
		this.versionLabel.setText(VersionManager.getInstance().getVersion()
			+ "  " + (VersionManager.getInstance().isCleanTag() ? "(Stable)" : "(Edge)"));

		this.checkForUpdatesButton.disableProperty().bind(checkingForUpdateProperty);
		this.checkForUpdatesProgressIndicator.visibleProperty().bind(checkingForUpdateProperty);

		this.checkForUpdatesButton.setOnAction(event -> {
			VersionManager.getInstance().asyncCheckForUpdates();
		});

		// The local property follows VersionManager's flag, which disables the button and shows
		// the spinner. The listener is added after binding, so a check already running when the
		// dialog opens does not set the status label.
		this.checkingForUpdateProperty.bind(VersionManager.getInstance().checkingForUpdateProperty());
		this.checkingForUpdateProperty.addListener((observable, oldValue, newValue) -> {
			if (newValue) {
				updateStatusLabel.setText("Checking...");
			} else {
				// When checking ends, a failed check is reported first; otherwise the label says
				// whether an update exists.
				if (VersionManager.getInstance().isCheckForUpdatesSucceeded()) {
					if (VersionManager.getInstance().isUpdateAvailable()) {
						updateStatusLabel.setText("Update available");
					} else {
						updateStatusLabel.setText("Running the newest version");
					}
				} else {
					updateStatusLabel.setText("Could not check for updates");
				}
			}
		});

		this.licenseTextArea.setEditable(false);
		// The license is read from the classpath as UTF-8, and a read failure aborts initialize
		// with a RuntimeException.
		try (InputStream stream = AboutDialogController.class.getResourceAsStream("/com/evtator/dv/license.txt")) {
			String license = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
			this.licenseTextArea.setText(license);
		}
		catch (IOException e) {
			throw new RuntimeException("Could not read license file.");
		}

		this.reviewTelemetryConsentButton.setOnAction(event -> ConsentDialogController.launchConsentDialog());

		this.uidLabel.setText(String.format("UID: %s", TelemetryManager.getUid()));
		this.uidLabel.setPrefWidth(310);
	}

	public static void launchAboutDialog() {
		FXMLLoader loader = new FXMLLoader(AboutDialogController.class.getResource("/com/evtator/dv/gui/aboutDialog.fxml"));
		Parent p = null;
		try {
			p = loader.load();
		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}
		Scene scene = new Scene(p, 600, 400);
		Stage stage = new Stage();
		stage.initOwner(MainApp.getPrimaryStage());
		scene.getStylesheets().add(AboutDialogController.class.getResource("/com/evtator/dv/gui/styles.css").toExternalForm());
		// APPLICATION_MODAL blocks input to the other application windows until this one closes,
		// and the owner keeps it above the main window.
		stage.initModality(Modality.APPLICATION_MODAL);
		stage.setScene(scene);
		stage.show();
	}
}
