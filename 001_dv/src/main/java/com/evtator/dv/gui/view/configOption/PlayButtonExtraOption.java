/*
 * Playback panel that controls a player through node attributes, with a play/pause button, a stop
 * button, a status line, a seek slider with time labels and a play-speed dropdown. The running,
 * isRunning and pause attributes feed boolean properties, and four derived flags (waiting,
 * playing, paused, stopped) choose the icon and status text. The buttons write back only into
 * running and pause. The dropdown turns a speed label into timeInterval and timeDelay values, and
 * turns those values back into a label. The constructor must build the layout before the bindings,
 * because setupBindings attaches listeners to speedDropdown, which exists only after setupLayout.
 */
package com.evtator.dv.gui.view.configOption;

import com.evtator.dv.config.DvConfigNodeImmuStruct;
import com.evtator.dv.config.DvConfigTree;
import com.evtator.dv.gui.util.PropertyAttributeListenerConnector;
import com.evtator.dv.util.HumanizeNumber;

import java.util.LinkedHashMap;
import java.util.Map;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Slider;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

import org.kordamp.ikonli.javafx.FontIcon;

/**
 * Displays playback control buttons and other options
 */
public class PlayButtonExtraOption extends BaseConfigOption {

    /**
     * Insertion order fixes the dropdown order, fastest first and Other last. Each value is the
     * timeInterval for that speed at the default delay, so value / 10000 equals the label, e.g.
     * 20000 / 10000 = 2x and 500 / 10000 = 1/20x. Other maps to -1, and that value is never
     * written.
     */
    private static final LinkedHashMap<String, Integer> SPEED_OPTIONS_MAP = new LinkedHashMap<>();
    private static final int DEFAULT_TIME_DELAY = 10000;
    private final SimpleBooleanProperty runningProperty = new SimpleBooleanProperty();
    /**
     * running is set by the buttons here and isRunning is only read; whenever the two differ, the
     * view counts as waiting.
     */
    private final SimpleBooleanProperty isRunningProperty = new SimpleBooleanProperty();
    private final SimpleBooleanProperty pauseProperty = new SimpleBooleanProperty();
    private final SimpleBooleanProperty waitingProperty = new SimpleBooleanProperty();
    private final SimpleBooleanProperty playingProperty = new SimpleBooleanProperty();
    private final SimpleBooleanProperty stoppedProperty = new SimpleBooleanProperty();
    private final SimpleBooleanProperty pausedProperty = new SimpleBooleanProperty();
    private final SimpleLongProperty timeDelayProperty = new SimpleLongProperty();
    private final SimpleLongProperty timeIntervalProperty = new SimpleLongProperty();
    private final SimpleLongProperty seekProperty = new SimpleLongProperty();
    /**
     * Starts as an empty string rather than null, so the isEmpty check for the time labels works
     * before the file attribute is connected.
     */
    private final SimpleStringProperty fileProperty = new SimpleStringProperty("");
    private final DvConfigTree.ValueRange seekRange;

    private ComboBox<String> speedDropdown;

    static {
        SPEED_OPTIONS_MAP.put("10x", 100000);
        SPEED_OPTIONS_MAP.put("2x", 20000);
        SPEED_OPTIONS_MAP.put("1x", 10000);
        SPEED_OPTIONS_MAP.put("1/2x", 5000);
        SPEED_OPTIONS_MAP.put("1/10x", 1000);
        SPEED_OPTIONS_MAP.put("1/20x", 500);
        SPEED_OPTIONS_MAP.put("1/100x", 100);
        SPEED_OPTIONS_MAP.put("1/1000x", 10);
        SPEED_OPTIONS_MAP.put("Other", -1);
    }

    public PlayButtonExtraOption(String optionName, DvConfigNodeImmuStruct configNode) {
        super(optionName, configNode, true);
        if (configNode.attributeExists("seek", DvConfigTree.ValueType.LONG)) {
            seekRange = configNode.getAttributeRange("seek", DvConfigTree.ValueType.LONG);
        } else {
            // Without a long seek attribute, the slider collapses to the single value 0.
            seekRange = new DvConfigTree.ValueRange(0L, 0L);
        }
        setupLayout();
        setupBindings();
    }

    /**
     * Returns the label whose interval matches, but only at the default delay. For example,
     * (10000, 20000) gives 2x, (10000, 3000) gives Other, and (5000, 20000) gives Other because
     * the delay differs.
     */
    private static String findSpeedOptionsMatch(long delay, long interval) {
        // only look for a match if the time delay has its default value
        if (delay == DEFAULT_TIME_DELAY) {
            for (Map.Entry<String, Integer> e : SPEED_OPTIONS_MAP.entrySet()) {
                if (e.getValue() == interval) {
                    return e.getKey();
                }
            }
        }

        return "Other";
    }

    private void setupBindings() {
        PropertyAttributeListenerConnector.connect(runningProperty, configNode, "running");
        PropertyAttributeListenerConnector.connect(isRunningProperty, configNode, "isRunning");
        PropertyAttributeListenerConnector.connect(pauseProperty, configNode, "pause");

        // For any combination exactly one of the four derived flags is true: running and isRunning
        // differing means waiting, both false means stopped, and both true means playing or paused
        // depending on pause.
        waitingProperty.bind(
                runningProperty.and(isRunningProperty.not())
                        .or(
                                runningProperty.not().and(isRunningProperty)));
        playingProperty.bind(runningProperty.and(isRunningProperty).and(pauseProperty.not()));
        pausedProperty.bind(runningProperty.and(isRunningProperty).and(pauseProperty));
        stoppedProperty.bind(runningProperty.not().and(isRunningProperty.not()));

        // speed options
        timeDelayProperty.addListener((observable, oldValue, newValue) -> {
            String speed = findSpeedOptionsMatch(newValue.longValue(), timeIntervalProperty.get());
            speedDropdown.getSelectionModel().select(speed);
        });

        timeIntervalProperty.addListener((observable, oldValue, newValue) -> {
            String speed = findSpeedOptionsMatch(timeDelayProperty.get(), newValue.longValue());
            speedDropdown.getSelectionModel().select(speed);
        });

        // Example: choosing 2x while timeDelay is 5000 sets timeInterval to 20000. The interval
        // listener still sees delay 5000 and selects Other, which this listener ignores. Setting
        // timeDelay to 10000 then matches and reselects 2x, and the repeated writes change
        // nothing, so the cycle ends.
        speedDropdown.getSelectionModel().selectedItemProperty().addListener((observable, oldValue, newValue) -> {
            if (!newValue.equals("Other")) {
                timeIntervalProperty.set(SPEED_OPTIONS_MAP.get(newValue));
                timeDelayProperty.set(DEFAULT_TIME_DELAY);
            }
        });

        PropertyAttributeListenerConnector.connect(timeIntervalProperty, configNode, "timeInterval");
        PropertyAttributeListenerConnector.connect(timeDelayProperty, configNode, "timeDelay");

        PropertyAttributeListenerConnector.connect(seekProperty, configNode, "seek");
        PropertyAttributeListenerConnector.connect(fileProperty, configNode, "file");
    }

    private void setupLayout() {
        HBox centerStrip = new HBox();
        centerStrip.setSpacing(15.0);
        centerStrip.setAlignment(Pos.CENTER_LEFT);

        // pause or play?
        Button controlSendButton = new Button();
        controlSendButton.getStyleClass().add("play-button");

        // stacked icons - only one of them is visible at a time
        FontIcon playIcon = new FontIcon("fa-play");
        // Play shows when paused or stopped, pause shows while playing, and refresh shows while
        // waiting.
        playIcon.visibleProperty().bind(pausedProperty.or(stoppedProperty));
        playIcon.setIconSize(17);

        FontIcon pauseIcon = new FontIcon("fa-pause");
        pauseIcon.visibleProperty().bind(playingProperty);
        pauseIcon.setIconSize(17);

        FontIcon refreshIcon = new FontIcon("fa-refresh");
        refreshIcon.visibleProperty().bind(waitingProperty);
        refreshIcon.setIconSize(14);

        controlSendButton.setGraphic(new StackPane(playIcon, pauseIcon, refreshIcon));
        controlSendButton.setPrefHeight(40);
        controlSendButton.setPrefWidth(40);

        controlSendButton.setOnAction(event -> {
            // dont allow action while waiting for a state change
            if (waitingProperty.get()) {
                return;
            }

            // From a stopped state a click requests start with pause cleared, so playback never
            // starts paused; while running, each click flips pause instead.
            if (!runningProperty.get()) {
                // send start signal
                // start also resets the pause property
                runningProperty.set(true);
                pauseProperty.set(false);
            } else {
                // send pause or unpause signal
                pauseProperty.set(!pauseProperty.get());
            }
        });

        Button stopButton = new Button();
        stopButton.getStyleClass().add("stop-button");

        FontIcon stopIcon = new FontIcon("fa-stop");
        stopButton.setOnAction(event -> {
            runningProperty.set(false);
        });
        // Hidden whenever running is false, so stop can be pressed only after a start request.
        stopButton.visibleProperty().bind(runningProperty);
        stopButton.setPrefHeight(30);
        stopButton.setPrefWidth(30);
        stopButton.setGraphic(stopIcon);

        // status label
        Label playStatusLabel = new Label();
        // Paused is checked before playing, so the text agrees with the icon chosen above.
        playStatusLabel.textProperty().bind(Bindings.createStringBinding(() -> {
                    if (pausedProperty.get()) {
                        return "Paused";
                    } else if (playingProperty.get()) {
                        return "Playing";
                    } else if (waitingProperty.get()) {
                        return "Waiting...";
                    } else if (stoppedProperty.get()) {
                        return "Stopped";
                    } else {
                        return "Unknown state";
                    }
                },
                pausedProperty, playingProperty, waitingProperty, stoppedProperty));
        playStatusLabel.getStyleClass().add("record-status-label");

        HBox buttonBox = new HBox(controlSendButton, stopButton);
        buttonBox.setSpacing(6.0);
        buttonBox.setAlignment(Pos.CENTER_LEFT);
        centerStrip.getChildren().addAll(buttonBox, playStatusLabel);

        // speed option dropdown
        speedDropdown = new ComboBox<>();
        // Items come from the map keys, so a speed added to the map also appears here.
        speedDropdown.getItems().addAll(SPEED_OPTIONS_MAP.keySet());
        // width of combo box follows the width of this option
        speedDropdown.prefWidthProperty().bind(this.widthProperty());

        Label timeStartLabel = new Label();
        Label timeEndLabel = new Label();

        VBox spacer = new VBox();
        HBox.setHgrow(spacer, Priority.ALWAYS);
        // Starts at the lower bound; the two-way binding below then moves it to the seek value.
        Slider seekSlider = new Slider(seekRange.getMinLong(), seekRange.getMaxLong(), seekRange.getMinLong());
        HBox seekTimeLabels = new HBox(timeStartLabel, spacer, timeEndLabel);

        timeStartLabel.getStyleClass().add("time-data-label");
        timeEndLabel.getStyleClass().add("time-data-label");
        timeStartLabel.setWrapText(true);
        timeEndLabel.setWrapText(true);
        timeStartLabel.setAlignment(Pos.CENTER_RIGHT);
        timeEndLabel.setAlignment(Pos.CENTER_RIGHT);

        // The start label gets the offset from the lower bound and the end label the offset from
        // the upper bound, e.g. a range of 0 to 100 with seek 30 gives 30 and -70, each passed to
        // the time formatter.
        timeStartLabel.textProperty().bind(HumanizeNumber.timeFormatBinding(
                seekProperty.subtract(seekRange.getMinLong()), true));

        timeEndLabel.textProperty().bind(HumanizeNumber.timeFormatBinding(
                seekProperty.subtract(seekRange.getMaxLong()), true));

        seekSlider.valueProperty().bindBidirectional(seekProperty);
        // Each keyboard block step moves the seek position by the current timeInterval.
        seekSlider.blockIncrementProperty().bind(timeIntervalProperty);

        // The time labels stay hidden while file is empty, but they still keep their space in the
        // layout.
        seekTimeLabels.visibleProperty().bind(Bindings.createBooleanBinding(() -> !fileProperty.get().isEmpty(), fileProperty));

        VBox contentRegion = new VBox(
                new TitleLabel("Playback"),
                centerStrip,
                seekSlider,
                seekTimeLabels,
                new TitleLabel("Play speed"),
                speedDropdown);

        contentRegion.setSpacing(4.0);

        getChildren().add(contentRegion);
    }
}
