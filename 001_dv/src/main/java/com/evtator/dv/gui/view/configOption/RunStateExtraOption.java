/*
 * Shows a config node's run state as a colored dot, a status word and a play/stop button, all
 * driven by two boolean properties. The constructor builds the controls first and then hands both
 * properties to PropertyAttributeListenerConnector with the isRunning and running attribute names.
 * The bindings made earlier recompute whenever either property changes, so that order does no
 * harm. Only runningProperty is written here, by the button.
 */
package com.evtator.dv.gui.view.configOption;

import com.evtator.dv.config.DvConfigNodeImmuStruct;
import com.evtator.dv.gui.util.PropertyAttributeListenerConnector;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Circle;

import org.kordamp.ikonli.javafx.FontIcon;

public class RunStateExtraOption extends BaseConfigOption {
    private static final double STATUS_CIRCLE_RADIUS = 5;
    private static final String RUNNING_COLOR = "#d0ed50";
    private static final String STOPPED_COLOR = "#ed6050";
    @SuppressWarnings("unused")
    private static final String STOPPING_COLOR = "#ed6050";
    private static final String BLOCKED_COLOR = "#edd550";

    /**
     * Input to the bindings below; nothing in this class sets it.
     */
    private final SimpleBooleanProperty isRunningProperty = new SimpleBooleanProperty();
    /**
     * The value the button flips; it also decides which icon shows.
     */
    private final SimpleBooleanProperty runningProperty = new SimpleBooleanProperty();

    public RunStateExtraOption(String name, DvConfigNodeImmuStruct configNode) {
        super(name, configNode, true);

        setupLayout();
        setupBindings();
    }

    private void setupBindings() {
        PropertyAttributeListenerConnector.connect(isRunningProperty, configNode, "isRunning");
        PropertyAttributeListenerConnector.connect(runningProperty, configNode, "running");
    }

    private void setupLayout() {
        Circle status = new Circle(STATUS_CIRCLE_RADIUS);
        Label statusText = new Label();
        statusText.getStyleClass().add("config-module-status-label");
        Button button = new Button();
        button.getStyleClass().add("config-module-run-state-button");
        FontIcon buttonPlay = new FontIcon("fa-play");
        buttonPlay.setIconSize(8);
        FontIcon buttonStop = new FontIcon("fa-stop");
        buttonStop.setIconSize(8);
        button.setGraphic(new StackPane(buttonPlay, buttonStop));

        // Maps (isRunning, running) to a fill: false/false and true/false both give STOPPED_COLOR,
        // false/true gives BLOCKED_COLOR, and only true/true gives RUNNING_COLOR.
        status.fillProperty().bind(Bindings.createObjectBinding(() -> {
            boolean isRunning = isRunningProperty.get();
            boolean running = runningProperty.get();

            if (!isRunning && !running) {
                return Paint.valueOf(STOPPED_COLOR);
            } else if (!isRunning) {
                return Paint.valueOf(BLOCKED_COLOR);
            } else if (!running) {
                return Paint.valueOf(STOPPED_COLOR);
            } else {
                return Paint.valueOf(RUNNING_COLOR);
            }
        }, isRunningProperty, runningProperty));
        // Same four cases as the fill: false/false is Stopped, false/true is Blocked, true/false
        // is Stopping, true/true is Running.
        statusText.textProperty().bind(Bindings.createStringBinding(() -> {
            boolean isRunning = isRunningProperty.get();
            boolean running = runningProperty.get();

            if (!isRunning && !running) {
                return "Stopped";
            } else if (!isRunning) {
                return "Blocked";
            } else if (!running) {
                return "Stopping";
            } else {
                return "Running";
            }
        }, isRunningProperty, runningProperty));
        // Both icons sit in one StackPane and are bound to opposite values of running, so exactly
        // one is visible at a time.
        buttonPlay.visibleProperty().bind(runningProperty.not());
        buttonStop.visibleProperty().bind(runningProperty);
        // Disabled only in the Stopping case (isRunning true, running false), so the button can't
        // be pressed again until isRunning turns false.
        button.disableProperty().bind(isRunningProperty.and(runningProperty.not()));
        button.setOnAction(((event) -> runningProperty.set(!runningProperty.get())));

        // Here comes a HBox with 5px spacing
        HBox statusLayout = new HBox(5);
        statusLayout.setAlignment(Pos.CENTER_LEFT);
        HBox statusTextContainer = new HBox(statusText);
        statusTextContainer.setAlignment(Pos.CENTER_LEFT);
        statusLayout.getChildren().addAll(status, statusTextContainer, button);
        // The text container takes all spare width, which pushes the button to the right end of
        // the row.
        HBox.setHgrow(statusTextContainer, Priority.ALWAYS);

        getChildren().add(statusLayout);
    }
}
