/*
 * Represents one module input port in the editor. After construction, init must be called: it
 * colors the port from typeIdentifier, links it to the output named in the from attribute, and
 * adds a queue fill meter. The from attribute and the pane connection follow each other both ways:
 * a new from value reconnects through the pane, and dragging a connection on or off rewrites from.
 */
package com.evtator.dv.gui.view.editor;

import com.evtator.dv.config.DvConfigNodeImmuStruct;
import com.evtator.dv.gui.util.PropertyAttributeListenerConnector;
import com.evtator.dv.gui.view.LoadMeter;
import com.evtator.dv.gui.view.baseEditor.EditorNodeInput;
import com.evtator.dv.gui.view.baseEditor.EditorNodeOutput;
import com.evtator.dv.gui.view.baseEditor.EditorPane;

import java.lang.ref.WeakReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.scene.control.Tooltip;

public class ModuleEditorNodeInput extends EditorNodeInput {
    private final static String NO_COLOR_COLOR = "#CCCCCC";
    /**
     * Matches text like camera[frames], giving camera and frames; the first group is greedy, so
     * a[b][c] gives a[b] and c.
     */
    private final static Pattern FROM_PATTERN = Pattern.compile("(.*)\\[(.*)]");
    protected final SimpleStringProperty fromProperty = new SimpleStringProperty("");
    protected final WeakReference<EditorPane> wEditorPane;
    protected final DvConfigNodeImmuStruct configNode;
    private final SimpleStringProperty typeIdentifierProperty = new SimpleStringProperty();
    private final SimpleIntegerProperty queueCapacityProperty = new SimpleIntegerProperty();
    private final SimpleIntegerProperty queueLengthProperty = new SimpleIntegerProperty();

    public ModuleEditorNodeInput(String moduleKey, String nodeName, DvConfigNodeImmuStruct configNode, EditorPane editorPane) {
        super(moduleKey, nodeName, NO_COLOR_COLOR);

        this.wEditorPane = new WeakReference<>(editorPane);
        this.configNode = configNode;
    }

    public ModuleEditorNodeInput(String moduleKey, DvConfigNodeImmuStruct configNode, EditorPane editorPane) {
        this(moduleKey, configNode.getName(), configNode, editorPane);
    }

    public void init() {
        // ANYT makes the port accept any color and leaves its color unchanged; any other
        // identifier turns that off and sets the color from colorForTypeIdentifier.
        typeIdentifierProperty.addListener((observable, old, newValue) -> {
            if (newValue.equals("ANYT")) {
                setAcceptAnyColor(true);
            } else {
                setAcceptAnyColor(false);
                setColor(colorForTypeIdentifier(newValue));
            }
        });

        PropertyAttributeListenerConnector.connect(typeIdentifierProperty, configNode, "typeIdentifier");

        // Replaced by a tooltip naming the source each time from changes.
        Tooltip.install(this, new Tooltip(String.format("Input %s", name)));

        fromProperty.addListener((observable, old, newValue) -> {
            connectWithFromAttribute(newValue);
            Tooltip.install(this, new Tooltip(String.format("Input %s (from %s)", name, newValue)));
        });

        PropertyAttributeListenerConnector.connect(fromProperty, configNode, "from");
        PropertyAttributeListenerConnector.connect(queueCapacityProperty, configNode, "queueCapacity");
        PropertyAttributeListenerConnector.connect(queueLengthProperty, configNode, "queueLength");

        initLoadWarning();
    }

    /**
     * Four identifiers have fixed colors. Any other gets a color from its hashCode: OR with
     * 0x808080 sets the high bit of each channel, so each channel is at least 0x80, and the mask
     * keeps 24 bits; a hash of 1 gives #808081.
     */
    public static String colorForTypeIdentifier(String typeIdentifier) {
        if (typeIdentifier.equals("EVTS")) {
            return "#00B3EE";
        } else if (typeIdentifier.equals("FRME")) {
            return "#D46474";
        } else if (typeIdentifier.equals("IMUS")) {
            return "#FED58D";
        } else if (typeIdentifier.equals("TRIG")) {
            return "#9bf2da";
        } else {
            return String.format("#%06X", (typeIdentifier.hashCode() | 0x808080) & 0xFFFFFF);
        }
    }

    /**
     * Returns early on null or a collected pane. The old connection is removed before parsing, so
     * a value that doesn't match FROM_PATTERN, such as the empty string, leaves the input
     * unconnected.
     */
    private void connectWithFromAttribute(String newValue) {
        if (newValue == null) {
            return;
        }

        EditorPane editorPane = wEditorPane.get();

        if (editorPane == null) {
            return;
        }

        editorPane.unConnect(this);

        Matcher matcher = FROM_PATTERN.matcher(newValue);
        if (!matcher.find()) {
            return;
        }

        // Passes the source node and output parsed from the brackets, then this port's node name
        // and name.
        editorPane.connect(matcher.group(1), matcher.group(2), getNodeName(), getName());
    }

    public String getFrom() {
        return fromProperty.get();
    }

    public String getModuleName() {
        // The module is the config node's grandparent.
        return configNode.getParent().getParent().getName();
    }

    public boolean isVisualizerInput() {
        return getModuleName().startsWith("_visualizer_");
    }

    @Override
    public void connectionDragEstablished(EditorNodeOutput fromOutput) {
        super.connectionDragEstablished(fromOutput);

        ModuleEditorNodeOutput moduleOutput = (ModuleEditorNodeOutput) fromOutput;
        String fromValue = String.format("%s[%s]", moduleOutput.getNodeName(), moduleOutput.getName());

        if (fromProperty.get() == null || !fromProperty.get().equals(fromValue)) {
            fromProperty.set(fromValue);
        }
    }

    @Override
    public void connectionDragRemoved() {
        super.connectionDragRemoved();

        // The empty string reaches the from listener, which unconnects the port and then finds no
        // match, so no new connection is made.
        fromProperty.set("");
    }

    private void initLoadWarning() {
        // Queue fill is length over capacity, so 3 of 12 gives 0.25; a capacity of 0 gives 0.0
        // instead of dividing by zero.
        LoadMeter meter = new LoadMeter(Bindings.createDoubleBinding(
                () -> ((queueCapacityProperty.get() == 0) ? 0.0 : ((double) queueLengthProperty.get() / queueCapacityProperty.get())),
                queueLengthProperty, queueCapacityProperty));

        getChildren().add(meter);
    }
}
