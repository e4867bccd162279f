/*
 * Lays out a graph-editor node as an anchored box with a row of input connectors along its top
 * edge, a content row in the middle and a row of output connectors along its bottom edge.
 * Connectors are kept in name-keyed maps. Adding a connector places it in its row and binds its
 * coordinates to the sum of the node's, the row's and the connector's own layout offsets, so links
 * attached to it follow the node when it moves. Removing a connector first asks the parent
 * EditorPane to drop its links, then takes it out of the map and the row.
 */
package com.evtator.dv.gui.view.baseEditor;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.SimpleDoubleProperty;
import javafx.css.PseudoClass;
import javafx.geometry.Pos;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;

public class EditorNode extends AnchorPane {

    public static final PseudoClass SELECTED_PSEUDO_CLASS = PseudoClass.getPseudoClass("node-selected");

    private final Map<String, EditorNodeInput> inputMap = new HashMap<>();
    private final Map<String, EditorNodeOutput> outputMap = new HashMap<>();
    private final String key;

    private final HBox inputConnectors;
    private final HBox outputConnectors;


    protected final HBox content;

    public EditorNode(String key) {
        this.key = key;

        setPrefWidth(240);
        setPrefHeight(120);

        content = new HBox();
        content.setSpacing(5.0);

        // The content is inset 27 units at top and bottom to leave room for the connector rows,
        // and 8 units at each side.
        AnchorPane.setTopAnchor(content, 27.0);
        AnchorPane.setBottomAnchor(content, 27.0);
        AnchorPane.setLeftAnchor(content, 8.0);
        AnchorPane.setRightAnchor(content, 8.0);

        getStyleClass().add("editor-node");

        inputConnectors = new HBox();
        outputConnectors = new HBox();

        // A -3 anchor lets each connector row overhang the node's edge by 3 units.
        AnchorPane.setTopAnchor(inputConnectors, -3.0);
        AnchorPane.setBottomAnchor(outputConnectors, -3.0);

        inputConnectors.prefWidthProperty().bind(widthProperty());
        outputConnectors.prefWidthProperty().bind(widthProperty());

        inputConnectors.setSpacing(1.0);
        inputConnectors.setAlignment(Pos.TOP_CENTER);

        outputConnectors.setSpacing(1.0);
        outputConnectors.setAlignment(Pos.CENTER);

        getChildren().add(inputConnectors);
        getChildren().add(content);
        getChildren().add(outputConnectors);

        // The node starts unselected, so the node-selected CSS state is defined from the outset.
        pseudoClassStateChanged(SELECTED_PSEUDO_CLASS, false);
    }

    public void addInput(EditorNodeInput input) {
        // A name that is already present is ignored, so the first connector with a given name
        // stays and a duplicate is never shown.
        if (inputMap.containsKey(input.getName())) {
            return;
        }

        // The map entry must exist before the bindings below are built, because the position
        // helpers look the connector up by name.
        inputMap.put(input.getName(), input);
        inputConnectors.getChildren().add(input);

        input.setupBindings(getIOSceneXProperty(input.getName(), true), getIOSceneYProperty(input.getName(), true));
    }

    public void removeInput(String name) {
        EditorNodeInput input = inputMap.get(name);

        if (input == null) {
            return;
        }

        // Links touching the connector are removed through the parent pane before the connector
        // leaves the map and the row; a node with no parent skips this step.
        EditorPane editorPane = (EditorPane)(getParent());
        if (editorPane != null) {
            editorPane.unConnect(input);
        }

        inputMap.remove(name);
        inputConnectors.getChildren().remove(input);
    }

    public void addOutput(EditorNodeOutput output) {
        if (outputMap.containsKey(output.getName())) {
            return;
        }

        outputMap.put(output.getName(), output);
        outputConnectors.getChildren().add(output);

        output.setupBindings(getIOSceneXProperty(output.getName(), false), getIOSceneYProperty(output.getName(), false));
    }

    public void removeOutput(String name) {
        EditorNodeOutput output = outputMap.get(name);

        if (output == null) {
            return;
        }

        EditorPane editorPane = (EditorPane)(getParent());
        if (editorPane != null) {
            editorPane.unConnect(output);
        }

        outputMap.remove(name);
        outputConnectors.getChildren().remove(output);
    }


    /**
     * Builds the X position of a connector's origin in the node's parent coordinates as node
     * layoutX + translateX + row layoutX + connector layoutX. For example, 100 + 20 + 0 + 53 gives
     * 173; the connector then adds its circle's offset.
     */
    private SimpleDoubleProperty getIOSceneXProperty(String name, boolean input) {
        EditorNodeConnector connector = input ? inputMap.get(name) : outputMap.get(name);

        SimpleDoubleProperty simpleDoubleProperty = new SimpleDoubleProperty();
        simpleDoubleProperty.bind((layoutXProperty().add(translateXProperty())
                .add((input ? inputConnectors : outputConnectors).layoutXProperty())
                .add(connector.layoutXProperty())));

        return simpleDoubleProperty;
    }

    /**
     * Uses the same sum along Y. Because the bottom anchor places the output row, the output row's
     * layoutY carries the node's height.
     */
    private SimpleDoubleProperty getIOSceneYProperty(String name, boolean input) {
        EditorNodeConnector connector = input ? inputMap.get(name) : outputMap.get(name);

        SimpleDoubleProperty simpleDoubleProperty = new SimpleDoubleProperty();
        simpleDoubleProperty.bind((layoutYProperty().add(translateYProperty())
                .add((input ? inputConnectors : outputConnectors).layoutYProperty()))
                .add(connector.layoutYProperty()));

        return simpleDoubleProperty;
    }

    public String getKey() {
        return key;
    }

    /**
     * Empty hook that subclasses may override.
     */
    public void onRepositioned() {
    }

    protected String getUiName(String name) {
        return name;
    }

    public EditorNodeOutput getOutput(String name) {
        return outputMap.get(name);
    }

    public EditorNodeInput getInput(String name) {
        return inputMap.get(name);
    }

    /**
     * Returns the map's live value view, so its order is not the order of addition, and later adds
     * or removals show through it.
     */
    public Collection<EditorNodeInput> getInputs() {
        return inputMap.values();
    }

    public Collection<EditorNodeOutput> getOutputs() {
        return outputMap.values();
    }
}
