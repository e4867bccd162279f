/*
 * Graph editor canvas: nodes are kept by key and connections by the string hash of their
 * output/input pair, and both are also children of the pane. Pane mouse handlers draw a temporary
 * connection from an output port, or lift an existing one off an input. While dragging they
 * highlight valid inputs, and on release they commit through connect. Node handlers select a node,
 * move it by translation while dragged, and on release fold the translation into its layout
 * position snapped to a 50-unit grid. Incoming and outgoing lookups scan connection keys for ones
 * ending with the input's hash or starting with the output's hash.
 */
package com.evtator.dv.gui.view.baseEditor;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javafx.beans.property.SimpleObjectProperty;
import javafx.css.PseudoClass;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;

public class EditorPane extends AnchorPane {
    /**
     * Toggled by selectNode and unSelectNode so stylesheets can style the one selected node.
     */
    private static final PseudoClass SELECTED_PSEUDO_CLASS = PseudoClass.getPseudoClass("node-selected");
    /**
     * Color given back to an input that accepts any color when its connection is lifted or its
     * drop highlight is released.
     */
    public static final String ANY_COLOR_COLOR = "#b5b5b5";
    public static final String NO_COLOR_COLOR = "#000000";
    /**
     * Node being dragged; an empty reference means no node drag is in progress.
     */
    private WeakReference<EditorNode> beingDraggedItem = new WeakReference<>(null);
    /**
     * Observable current selection; null when nothing is selected.
     */
    public SimpleObjectProperty<EditorNode> selectedNode = new SimpleObjectProperty<>();
    /**
     * Mouse position inside the node at press time, in the node's own coordinates; subtracted from
     * every later drag position.
     */
    private double dragOffsetX;
    private double dragOffsetY;

    /**
     * Keyed by EditorNode.getKey; addNode ignores a second node with a key already present, so the
     * first one stays.
     */
    private final Map<String, EditorNode> nodeMap = new HashMap<>();
    /**
     * Keyed by EditorConnection.stringHash(source, target), so there is at most one connection per
     * output/input pair.
     */
    private final Map<String, EditorConnection> connectionMap = new HashMap<>();

    /**
     * Connection currently being drawn or lifted by a drag; null when none.
     */
    private EditorConnection interimConnection = null;
    /**
     * Input currently highlighted as a drop target, so the highlight can be undone when the
     * pointer leaves it.
     */
    private EditorNodeInput highlightedTarget = null;

    public EditorPane() {
        this.getStyleClass().add("editor-pane");

        setOnMousePressed(this::handleMouseDown);
        setOnDragDetected(this::handleConnectionDragStart);
        setOnMouseDragged(this::handleConnectionDragged);
        setOnMouseDragOver(this::handleConnectionDragOver);
        setOnMouseDragReleased(this::handleConnectionDragEnd);
    }

    public void addNode(EditorNode node) {
        if (nodeMap.containsKey(node.getKey())) {
            return;
        }
        registerAsDraggable(node);
        nodeMap.put(node.getKey(), node);
        getChildren().add(node);
    }

    public void clearAll() {
        // Copy first, because removeNode removes entries from nodeMap while the loop runs.
        ArrayList<EditorNode> cpy = new ArrayList<>(nodeMap.values());
        for (EditorNode node : cpy) {
            removeNode(node);
        }
    }

    public void removeNode(String key) {
        EditorNode node = nodeMap.get(key);
        if (node == null) {
            return;
        }
        removeNode(node);
    }

    /**
     * Every connection on the node's ports is removed before the node, so none stays drawn against
     * a port that is gone.
     */
    public void removeNode(EditorNode node) {
        for (EditorNodeInput x : node.getInputs()) {
            unConnect(x);
        }
        for (EditorNodeOutput x : node.getOutputs()) {
            unConnect(x);
        }
        nodeMap.remove(node.getKey());
        getChildren().remove(node);
    }

    /**
     * Returns silently if either node name or port name is unknown.
     */
    public void connect(String sourceNodeName, String sourcePortName, String destinationNodeName, String destinationPortName) {
        if (!containsOutput(sourceNodeName, sourcePortName) || !containsInput(destinationNodeName, destinationPortName)) {
            return;
        }
        connect(nodeMap.get(sourceNodeName).getOutput(sourcePortName), nodeMap.get(destinationNodeName).getInput(destinationPortName));
    }

    /**
     * A pair that already exists is a no-op when its color matches the source; otherwise it is
     * replaced. New connections are drawn behind the nodes, and the target input takes the
     * source's color, which isValidConnection later compares.
     */
    public void connect(EditorNodeOutput source, EditorNodeInput target) {
        if (source == null || target == null) {
            return;
        }
        if (connectionMap.containsKey(EditorConnection.stringHash(source, target))) {
            // connection already exists, if it doesn't require a color change we can leave
            // otherwise we will remove the old one and insert a new one
            EditorConnection con = connectionMap.get(EditorConnection.stringHash(source, target));
            if (con.getColor().equals(source.getColor())) {
                return;
            } else {
                unConnect(source, target);
            }
        }

        EditorConnection conn = new EditorConnection();
        conn.setStart(source);
        conn.setEnd(target);
        connectionMap.put(conn.stringHash(), conn);
        getChildren().add(conn);
        conn.toBack();
        target.setColor(source.getColor());
    }

    public void unConnect(String sourceNodeName, String sourcePortName, String destinationNodeName, String destinationPortName) {
        unConnect(nodeMap.get(sourceNodeName).getOutput(sourcePortName), nodeMap.get(destinationNodeName).getInput(destinationPortName));
    }

    /**
     * An unknown pair gives a null lookup, which the private unConnect treats as a no-op.
     */
    public void unConnect(EditorNodeOutput source, EditorNodeInput target) {
        String hash = EditorConnection.stringHash(source, target);
        unConnect(connectionMap.get(hash));
    }

    /**
     * isValidConnection rejects inputs that already have a connection, so an input has at most one
     * incoming connection to remove.
     */
    public void unConnect(EditorNodeInput target) {
        unConnect(getIncomingConnection(target));
    }

    public void unConnect(EditorNodeOutput target) {
        // getOutgoingConnections returns a new set, so removing connections while iterating does
        // not touch the set being iterated.
        for (EditorConnection c : getOutgoingConnections(target)) {
            unConnect(c);
        }
    }

    /**
     * Removes the line from the scene and the map only; the target input's color is left as it is.
     */
    private void unConnect(EditorConnection conn) {
        if (conn == null) {
            return;
        }
        getChildren().remove(conn);
        connectionMap.remove(conn.stringHash());
    }

    /**
     * Linear scan of all keys; returns the first key ending with the input's hash, or null if none
     * does.
     */
    public EditorConnection getIncomingConnection(EditorNodeInput target) {
        String hash = target.stringHash();
        for (String con : connectionMap.keySet()) {
            if (con.endsWith(hash)) {
                return connectionMap.get(con);
            }
        }
        return null;
    }

    /**
     * Linear scan collecting every connection whose key starts with the output's hash into a new
     * set.
     */
    public Collection<EditorConnection> getOutgoingConnections(EditorNodeOutput source) {
        String hash = source.stringHash();
        Collection<EditorConnection> outgoing = new HashSet<>();
        for (String con : connectionMap.keySet()) {
            if (con.startsWith(hash)) {
                outgoing.add(connectionMap.get(con));
            }
        }
        return outgoing;
    }

    public EditorNode getNode(String key) {
        return nodeMap.get(key);
    }

    public Collection<EditorNode> getNodes() {
        // Returns the map's live values view, so later node additions and removals show through
        // it.
        return nodeMap.values();
    }

    public boolean containsNode(String key) {
        return nodeMap.containsKey(key);
    }

    public boolean containsInput(String nodeKey, String inputKey) {
        return containsNode(nodeKey) && nodeMap.get(nodeKey).getInput(inputKey) != null;
    }

    public boolean containsOutput(String nodeKey, String outputKey) {
        return containsNode(nodeKey) && nodeMap.get(nodeKey).getOutput(outputKey) != null;
    }


    /**
     * Dragging stuff
     */

    private void registerAsDraggable(EditorNode node) {
        // Pressing a node selects it and then tries to start a drag.
        node.setOnMousePressed((MouseEvent event) -> {
            selectNode(node);
            handleNodeDragStart(event, node);
        });
        node.setOnMouseDragged(this::handleNodeDragMove);
        node.setOnMouseReleased(this::handleNodeDragEnd);
    }

    private void handleNodeDragStart(MouseEvent event, EditorNode node) {
        if (event.getTarget() instanceof EditorNodeConnector) {
            return; // do not init node drag if clicked on a connector
        }
        // A drag that was never ended is finished first, so that node gets snapped into place.
        if (beingDraggedItem.get() != null) {
            handleNodeDragEnd(null); // drop previous node
        }
        beingDraggedItem = new WeakReference<>(node);
        dragOffsetX = event.getX();
        dragOffsetY = event.getY();
        // Consuming stops the press from bubbling to the pane, whose handleMouseDown would clear
        // the selection just made.
        event.consume();
    }

    private void handleNodeDragMove(MouseEvent event) {
        if (event.getTarget() instanceof EditorNodeConnector) {
            return; // do not drag if any part of the registered target is a connector
        }
        EditorNode node = beingDraggedItem.get();
        if (node == null) {
            return;
        }
        // The handler is on the node, so event coordinates move with the node. Pressed at x=10 and
        // now at x=15, translateX grows by 5 and the grab point lines up again.
        double newX = node.getTranslateX() + event.getX() - dragOffsetX;
        double newY = node.getTranslateY() + event.getY() - dragOffsetY;
        node.setTranslateX(newX);
        node.setTranslateY(newY);
        event.consume();
    }

    private void handleNodeDragEnd(MouseEvent event) {
        if (event != null && event.getTarget() instanceof EditorNodeConnector) {
            return; // do not drop if any part of the registered target is a connector
        }
        EditorNode node = beingDraggedItem.get();
        if (node == null) {
            return;
        }
        // Clear the reference first so a repeated end call does nothing.
        beingDraggedItem = new WeakReference<>(null);
        double newX = node.getLayoutX() + node.getTranslateX();
        double newY = node.getLayoutY() + node.getTranslateY();
        // Snap to the nearest multiple of 50: 123/50=2.46 rounds to 2 giving 100; 130/50=2.6
        // rounds to 3 giving 150.
        node.setLayoutX(Math.round(newX / 50) * 50d);
        node.setLayoutY(Math.round(newY / 50) * 50d);
        node.setTranslateY(0);
        node.setTranslateX(0);
        // Called only after layout is final and translation is reset.
        node.onRepositioned();
        if (event != null) {
            event.consume();
        }
    }

    /**
     * Valid when colors match or the input accepts any color, the input has no incoming connection
     * yet, and the two ports belong to nodes with different names.
     */
    private boolean isValidConnection(EditorNodeOutput source, EditorNodeInput target) {
        return ((source.getColor().equals(target.getColor()) || target.acceptAnyColor()) &&
                getIncomingConnection(target) == null &&
                !source.getNodeName().equals(target.getNodeName()));
    }


    /**
     * Drawing stuff
     */

    private void handleMouseDown(MouseEvent event) {
        if (interimConnection != null) {
            // if a new connection is initialized prematurely discard
            getChildren().remove(interimConnection);
            interimConnection = null;
        }
        // A press on empty pane space clears the selection.
        unSelectNode();
    }

    private void handleConnectionDragStart(MouseEvent event) {
        // startFullDrag makes later drag-over and drag-released events go to the nodes under the
        // pointer. The coordinates belong to the pane, where the handler sits.
        if (event.getTarget() instanceof EditorNodeOutput) {
            interimConnection = new EditorConnection();
            EditorNodeOutput source = (EditorNodeOutput) event.getTarget();
            source.startFullDrag();
            interimConnection.setStart(source);
            interimConnection.setEnd(event.getX(), event.getY());
            getChildren().add(interimConnection);
        }
        // Pressing a connected input lifts its connection: it leaves connectionMap but stays in
        // the scene as the interim line that follows the pointer.
        if (event.getTarget() instanceof EditorNodeInput) {
            EditorNodeInput target = (EditorNodeInput)event.getTarget();
            target.startFullDrag();
            EditorConnection previous = getIncomingConnection(target);
            if (previous != null) {
                interimConnection = connectionMap.remove(previous.stringHash());
                if (target.acceptAnyColor()) {
                    target.setColor(ANY_COLOR_COLOR);
                }
            }
        }
    }

    private void handleConnectionDragged(MouseEvent event) {
        if (interimConnection == null) {
            return;
        }
        interimConnection.setEnd(event.getX(), event.getY() - 2);
    }

    /**
     * Turns off the highlight and gives any-color inputs back their neutral color.
     */
    private void releaseHighlight() {
        if (highlightedTarget != null) {
            highlightedTarget.highlightProperty().set(false); // release highlight
            if (highlightedTarget.acceptAnyColor()) {
                highlightedTarget.setColor(ANY_COLOR_COLOR);
            }
            highlightedTarget = null;
        }
    }

    /**
     * On every drag-over event, a valid input under the pointer is highlighted and shows the
     * source color, and any other highlighted input is released. Over anything else the current
     * highlight is released.
     */
    private void handleConnectionDragOver(MouseEvent event) {
        if (interimConnection == null) {
            return;
        }

        boolean doRelease = true;

        if (event.getTarget() instanceof EditorNodeInput) {
            EditorNodeOutput source = interimConnection.getSource();
            EditorNodeInput target = (EditorNodeInput)event.getTarget();
            if (isValidConnection(source, target)) {
                doRelease = false;
                target.highlightProperty().set(true);
                target.setColor(source.getColor());
                if (highlightedTarget != null && !highlightedTarget.equals(target)) {
                    releaseHighlight();
                }
                highlightedTarget = target;
            }
        }

        if (doRelease && highlightedTarget != null) {
            releaseHighlight();
        }
    }

    /**
     * On release, the input the lifted connection was attached to is notified if the drop lands
     * elsewhere. A valid drop is committed through connect, and the interim line is then always
     * removed, since its map entry, if any, is already gone.
     */
    private void handleConnectionDragEnd(MouseEvent event) {
        if (interimConnection == null) {
            return;
        }
        EditorNodeInput oldTarget = interimConnection.getTarget();
        EditorNodeInput target = null;
        if (event.getTarget() instanceof EditorNodeInput) {
            target = (EditorNodeInput)event.getTarget();
        }

        if (oldTarget != null && oldTarget != target) {
            oldTarget.connectionDragRemoved();
        }

        if (target != null) {
            EditorNodeOutput source = interimConnection.getSource();
            if (isValidConnection(source, target)) {
                // Released before connect because releaseHighlight can reset an any-color input to
                // ANY_COLOR_COLOR, which would overwrite the color connect sets.
                releaseHighlight();
                connect(source, target);
                target.connectionDragEstablished(source);
            }
        }

        getChildren().remove(interimConnection);
        interimConnection = null;
    }

    /**
     * Node selection
     */

    private void selectNode(EditorNode node) {
        // Clearing the previous selection first keeps at most one node in the selected state.
        unSelectNode();
        node.pseudoClassStateChanged(SELECTED_PSEUDO_CLASS, true);
        selectedNode.set(node);
    }

    private void unSelectNode() {
        EditorNode prev = selectedNode.get();
        if (prev == null) {
            return;
        }
        prev.pseudoClassStateChanged(SELECTED_PSEUDO_CLASS, false);
        selectedNode.set(null);
    }
}
