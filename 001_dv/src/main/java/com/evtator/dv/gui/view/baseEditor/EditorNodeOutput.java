/*
 * Represents an output connector whose link key ends with an arrow, such as "A[x]->".
 */
package com.evtator.dv.gui.view.baseEditor;

public class EditorNodeOutput extends EditorNodeConnector {

    public EditorNodeOutput(String nodeName, String name, String color) {
        super(nodeName, name, color);
        // Moving the circle to the end of the child list makes the VBox lay it out below the
        // label, at the node's bottom edge.
        getChildren().get(0).toFront();
    }

    @Override
    public String stringHash() {
        return String.format("%s[%s]->", getNodeName(), getName());
    }

}
