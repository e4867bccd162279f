/*
 * Draws one module as a node in the editor pane, with its title, a run-state row like
 * RunStateExtraOption's and a CPU meter. The constructor only stores the config node and a weak
 * pane reference. init must then be called: it builds the layout, binds the properties to the
 * node's attributes and last hands the node to ModuleNodeEditorConnector. The editor position is
 * stored as JSON in the _guiSupport attribute, and moving the node writes the new position back
 * through the same chain.
 */
package com.evtator.dv.gui.view.editor;

import com.evtator.dv.config.DvConfigNodeImmuStruct;
import com.evtator.dv.gui.util.GsonObjectBinding;
import com.evtator.dv.gui.util.ModuleNodeEditorConnector;
import com.evtator.dv.gui.util.PropertyAttributeListenerConnector;
import com.evtator.dv.gui.util.TextUtils;
import com.evtator.dv.gui.view.LoadMeter;
import com.evtator.dv.gui.view.baseEditor.EditorNode;
import com.evtator.dv.gui.view.baseEditor.EditorPane;
import com.evtator.dv.model.ModuleUIState;

import java.lang.ref.WeakReference;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.IntegerBinding;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Circle;

import org.kordamp.ikonli.javafx.FontIcon;

public class ModuleEditorNode extends EditorNode implements IModuleEditorNode {
    private static final double STATUS_CIRCLE_RADIUS = 5;
    private static final String RUNNING_COLOR = "#d0ed50";
    private static final String STOPPED_COLOR = "#ed6050";
    @SuppressWarnings("unused")
    private static final String STOPPING_COLOR = "#ed6050";
    private static final String BLOCKED_COLOR = "#edd550";
    /**
     * JSON text of uiState, kept in step with it by GsonObjectBinding.
     */
    private final SimpleStringProperty uiStateSerialized = new SimpleStringProperty();
    /**
     * Starts at position 0,0. This default never moves the node, because the layout listener is
     * added after it.
     */
    private final SimpleObjectProperty<ModuleUIState> uiState = new SimpleObjectProperty<>(new ModuleUIState(0, 0));
    private final DvConfigNodeImmuStruct configNode;
    /**
     * Held weakly so the node does not keep the pane alive; get() may return null, and addInput
     * and addOutput pass that on to the port.
     */
    private final WeakReference<EditorPane> wEditorPane;
    private final SimpleBooleanProperty isRunningProperty = new SimpleBooleanProperty();
    private final SimpleBooleanProperty runningProperty = new SimpleBooleanProperty();
    private final SimpleIntegerProperty cpuUsageProperty = new SimpleIntegerProperty();

    public ModuleEditorNode(DvConfigNodeImmuStruct configNode, EditorPane editorPane) {
        super(configNode.getName());

        this.wEditorPane = new WeakReference<>(editorPane);
        this.configNode = configNode;
    }

    /**
     * Must run once after construction. The layout is built first and the bindings second, so the
     * node's content and properties exist before the connector receives it.
     */
    public void init() {
        setupLayout();
        setupBindings();
        ModuleNodeEditorConnector.connect(configNode, this);
    }

    private Node buildRunStateLayout() {
        Circle status = new Circle(STATUS_CIRCLE_RADIUS);
        Label statusText = new Label();
        // Unlike in RunStateExtraOption, the label has a fixed preferred width and no growing
        // container, so the button sits right after it.
        statusText.setPrefWidth(50);
        statusText.getStyleClass().add("module-status-label");
        Button button = new Button();
        button.getStyleClass().add("module-run-state-button");
        FontIcon buttonPlay = new FontIcon("fa-play");
        buttonPlay.setIconSize(8);
        FontIcon buttonStop = new FontIcon("fa-stop");
        buttonStop.setIconSize(8);
        button.setGraphic(new StackPane(buttonPlay, buttonStop));

        // Same mapping as RunStateExtraOption: only true/true gives RUNNING_COLOR, false/true
        // gives BLOCKED_COLOR, and both cases with running false give STOPPED_COLOR.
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
        buttonPlay.visibleProperty().bind(runningProperty.not());
        buttonStop.visibleProperty().bind(runningProperty);
        button.disableProperty().bind(isRunningProperty.and(runningProperty.not()));
        // runningProperty is the only run-state property this node writes; isRunningProperty is
        // only read.
        button.setOnAction(((event) -> runningProperty.set(!runningProperty.get())));

        // Here comes a HBox with 5px spacing
        HBox statusLayout = new HBox(5);
        statusLayout.setAlignment(Pos.CENTER_LEFT);
        statusLayout.getChildren().addAll(status, statusText, button);

        return statusLayout;
    }

    private Node buildCPUUsageLayout() {
        VBox cpuLayout = new VBox();
        cpuLayout.setAlignment(Pos.CENTER_RIGHT);
        // Growing horizontally lets this box take the spare width of an HBox parent, so the CPU
        // block sits at the right.
        HBox.setHgrow(cpuLayout, Priority.ALWAYS);

        // Reports 0 whenever isRunning is false, so a stale cpuUsage of 37 on a stopped module
        // shows as 0% CPU and the meter gets 0.0.
        IntegerBinding cpuUsage = Bindings.createIntegerBinding(() ->
                isRunningProperty.get() ? cpuUsageProperty.get() : 0, cpuUsageProperty, isRunningProperty);

        Label cpuUsageLabel = new Label();
        cpuUsageLabel.getStyleClass().add("module-status-label");
        cpuUsageLabel.textProperty().bind(Bindings.createStringBinding(
                () -> String.format("%d%% CPU", cpuUsage.get()), cpuUsage));

        // The meter gets a fraction: 37 becomes 0.37, and values above 100 give more than 1.0.
        LoadMeter cpuUsageMeter = new LoadMeter(cpuUsage.divide(100.0));
        cpuUsageMeter.setPrefWidth(60);
        cpuLayout.getChildren().addAll(cpuUsageLabel, cpuUsageMeter);

        return cpuLayout;
    }

    private void setupLayout() {
        VBox titleAndButtonLayout = new VBox();
        titleAndButtonLayout.setSpacing(4);
        titleAndButtonLayout.setAlignment(Pos.CENTER_LEFT);

        // getUiName only capitalizes the first letter and keeps the case of the other words,
        // unlike StringConfigOption's read-only key.
        Label title = new Label(getUiName(getKey()));
        title.getStyleClass().add("module-title");
        titleAndButtonLayout.getChildren().add(title);
        titleAndButtonLayout.getChildren().add(buildRunStateLayout());

        content.setSpacing(12);
        content.getChildren().addAll(titleAndButtonLayout, buildCPUUsageLayout());
    }

    private void setupBindings() {
        // Applies each new position to the node's layout, both for values parsed from the
        // attribute and for values set in onRepositioned.
        uiState.addListener((observable, old, value) -> {
            this.setLayoutX(value.boxX);
            this.setLayoutY(value.boxY);
        });

        // Bound before the attribute is connected, so JSON read from _guiSupport is parsed into
        // uiState right away and moves the node.
        GsonObjectBinding.bindBidirectional(uiStateSerialized, uiState, ModuleUIState.class);
        PropertyAttributeListenerConnector.connect(uiStateSerialized, configNode, "_guiSupport");

        PropertyAttributeListenerConnector.connect(isRunningProperty, configNode, "isRunning");
        PropertyAttributeListenerConnector.connect(runningProperty, configNode, "running");

        PropertyAttributeListenerConnector.connect(cpuUsageProperty, configNode, "cpuUsage");
    }

    @Override
    protected String getUiName(String key) {
        return TextUtils.capitalizeFirstLetter(TextUtils.camelToSpace(key));
    }

    @Override
    public void addInput(DvConfigNodeImmuStruct configNode) {
        // The port is added to this node before its init runs, so it is already part of the node
        // when init starts reading its attributes.
        ModuleEditorNodeInput input = new ModuleEditorNodeInput(getKey(), configNode, wEditorPane.get());
        addInput(input);
        input.init();
    }

    @Override
    public void addOutput(DvConfigNodeImmuStruct configNode) {
        ModuleEditorNodeOutput output = new ModuleEditorNodeOutput(getKey(), configNode, wEditorPane.get());
        addOutput(output);
        output.init();
    }

    @Override
    public void onRepositioned() {
        super.onRepositioned();

        // Stores the current layout position through withEditorPosition; via the Gson binding this
        // also rewrites the _guiSupport JSON.
        uiState.set((uiState.get().withEditorPosition(this.getLayoutX(), this.getLayoutY())));
    }
}
