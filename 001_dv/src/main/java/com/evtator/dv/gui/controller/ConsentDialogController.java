/*
 * Controls a telemetry consent window. It loads explanatory text from a bundled resource, records
 * agreement or refusal with the telemetry manager, and then hides the window. The decline button
 * and the information pane both follow one flag, so refusing is only offered after More
 * information is pressed. launchConsentDialog builds the window from FXML as an application-modal
 * child of the primary stage.
 */
package com.evtator.dv.gui.controller;

import com.evtator.dv.gui.MainApp;
import com.evtator.dv.util.TelemetryManager;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TextArea;
import javafx.scene.layout.Pane;
import javafx.stage.Modality;
import javafx.stage.Stage;

public class ConsentDialogController {
    
    @FXML
    private Pane moreInformationPane;
    @FXML
    private Button notAgreeButton;
    @FXML
    private Button moreInformationButton;
    @FXML
    private Button agreeButton;
    @FXML
    private TextArea consentInformationTextArea;

    /**
     * Only ever set to true, so once the information is shown it stays visible.
     */
    private final SimpleBooleanProperty moreInformationShowingProperty = new SimpleBooleanProperty(false);
    
    public void initialize() {
        notAgreeButton.visibleProperty().bind(moreInformationShowingProperty);
        moreInformationPane.visibleProperty().bind(moreInformationShowingProperty);

        moreInformationButton.setOnAction(actionEvent -> {
            moreInformationShowingProperty.set(true);
        });

        agreeButton.setOnAction(actionEvent -> {
            TelemetryManager.setConsent(true);
            closeWindow();
        });

        notAgreeButton.setOnAction(actionEvent -> {
            TelemetryManager.setConsent(false);
            closeWindow();
        });
        
        // Read failures are rethrown unchecked, which aborts loading of the dialog's FXML.
        try (InputStream stream = ConsentDialogController.class.getResourceAsStream("/com/evtator/dv/telemetryConsentInformation.txt")) {
            String consentInformation = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
            consentInformationTextArea.setText(consentInformation);
        } catch (IOException e) {
            throw new RuntimeException("Could not read consent information file.");
        }
    }
    
    private void closeWindow() {
        // Any control's scene leads to the owning stage, and hiding it closes the dialog.
        agreeButton.getScene().getWindow().hide();
    }

    public static void launchConsentDialog() {
        FXMLLoader loader = new FXMLLoader(ConsentDialogController.class.getResource("/com/evtator/dv/gui/consentDialog.fxml"));
        Parent root = null;
        try {
            root = loader.load();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        Scene scene = new Scene(root, 600, 400);

        Stage stage = new Stage();
        // initOwner and initModality must be called before show, otherwise JavaFX throws
        // IllegalStateException.
        stage.initOwner(MainApp.getPrimaryStage());
        scene.getStylesheets().add(ConsentDialogController.class.getResource("/com/evtator/dv/gui/styles.css").toExternalForm());
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.setScene(scene);
        stage.show();
    }
}
