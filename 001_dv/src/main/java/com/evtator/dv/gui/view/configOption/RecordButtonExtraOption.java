/*
 * Recording panel in which one button toggles the running attribute, while stacked icons and two
 * status lines report the state from running, isRunning, writtenDataSize and file. running is the
 * only property this view changes; the other three are read only for display.
 */
package com.evtator.dv.gui.view.configOption;

import com.evtator.dv.config.DvConfigNodeImmuStruct;
import com.evtator.dv.gui.util.PropertyAttributeListenerConnector;
import com.evtator.dv.util.HumanizeNumber;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Paint;

import org.kordamp.ikonli.javafx.FontIcon;

/**
 * Displays recording buttons and other options
 */
public class RecordButtonExtraOption extends BaseConfigOption {
    /**
     * These defaults show a stopped, empty state until the node supplies values, and Unknown is
     * the file text shown if file is never set.
     */
    private final SimpleBooleanProperty runningProperty = new SimpleBooleanProperty(false);
    private final SimpleBooleanProperty isRunningProperty = new SimpleBooleanProperty(false);
    private final SimpleLongProperty writtenDataSizeProperty = new SimpleLongProperty(0);
    private final SimpleStringProperty targetFileProperty = new SimpleStringProperty("Unknown");

    public RecordButtonExtraOption(String optionName, DvConfigNodeImmuStruct configNode) {
        super(optionName, configNode, true);
        setupBindings();
        setupLayout();
    }

    private void setupBindings() {
        PropertyAttributeListenerConnector.connect(runningProperty, configNode, "running");
        PropertyAttributeListenerConnector.connect(isRunningProperty, configNode, "isRunning");
        PropertyAttributeListenerConnector.connect(writtenDataSizeProperty, configNode, "writtenDataSize");
        PropertyAttributeListenerConnector.connect(targetFileProperty, configNode, "file");
    }

    private void setupLayout() {
        TitleLabel titleLabel = new TitleLabel(name);

        HBox centerStrip = new HBox();
        centerStrip.setSpacing(14.0);
        centerStrip.setAlignment(Pos.CENTER_LEFT);

        // start or stop recording
        Button controlSendButton = new Button();
        controlSendButton.getStyleClass().add("record-button");

        // stacked icons - only one of them is visible at a time
        FontIcon offIcon = new FontIcon("fa-circle");
        offIcon.setIconColor(Paint.valueOf("#AC0000"));
        // When running is true, exactly one of the other two icons shows: stop once isRunning is
        // also true, refresh while it is not. When running is false, only the circle shows,
        // whatever isRunning holds.
        offIcon.visibleProperty().bind(runningProperty.not());
        offIcon.setIconSize(14);

        FontIcon onIcon = new FontIcon("fa-stop");
        onIcon.visibleProperty().bind(runningProperty.and(isRunningProperty));
        onIcon.setIconSize(14);

        FontIcon refreshIcon = new FontIcon("fa-refresh");
        refreshIcon.visibleProperty().bind(runningProperty.and(isRunningProperty.not()));
        refreshIcon.setIconSize(14);

        controlSendButton.setGraphic(new StackPane(offIcon, onIcon, refreshIcon));
        controlSendButton.setPrefHeight(34);
        controlSendButton.setPrefWidth(34);

        controlSendButton.setOnAction(event -> toggleRecording());

        // status label
        Label recordStatusLabel = new Label();
        // isRunning is ignored while running is false, so a node that still reports isRunning
        // after a stop reads Not recording.
        recordStatusLabel.textProperty().bind(Bindings.createStringBinding(() -> {
                    if (runningProperty.get()) {
                        return isRunningProperty.get() ? "Recording..." : "Waiting...";
                    }
                    return "Not recording";
                },
                runningProperty, isRunningProperty));

        recordStatusLabel.getStyleClass().add("record-status-label");

        centerStrip.getChildren().addAll(controlSendButton, recordStatusLabel);

        Label recordedDataSize = new Label();
        recordedDataSize.setWrapText(true);
        // There are three cases: while running, the current file and byte count; when stopped with
        // a count above zero, a summary of the last recording; otherwise Not recording. isRunning
        // is not a dependency because this text never reads it.
        recordedDataSize.textProperty().bind(Bindings.createStringBinding(() -> {
            if (runningProperty.get()) {
                return String.format("Writing to %s. %s Bytes written.", targetFileProperty.get(), HumanizeNumber.format(writtenDataSizeProperty.get(), true));
            } else {
                if (writtenDataSizeProperty.get() > 0) {
                    return String.format("Recorded %s Bytes to %s in last recording.", HumanizeNumber.format(writtenDataSizeProperty.get(), true), targetFileProperty.get());
                } else {
                    return "Not recording";
                }
            }
        }, runningProperty, writtenDataSizeProperty, targetFileProperty));

        getChildren().addAll(titleLabel, centerStrip, recordedDataSize);
    }

    private void toggleRecording() {
        // Only running is flipped; isRunning is not touched here, so the icons show refresh until
        // it changes to match.
        runningProperty.setValue(!runningProperty.get());
    }
}
