/*
 * Represents an input connector whose link key starts with an arrow, such as "->B[y]". A flag
 * marks inputs that accept any color: setting it paints the circle a neutral grey, and clearing it
 * leaves the color as it was.
 */
package com.evtator.dv.gui.view.baseEditor;

public class EditorNodeInput extends EditorNodeConnector {

    private boolean acceptAnyColor;

    public EditorNodeInput(String nodeName, String name, String color) {
        super(nodeName, name, color);
        acceptAnyColor = false;
    }

    public EditorNodeInput(String nodeName, String name, String color, boolean acceptAnyColor) {
        super(nodeName, name, color);
        setAcceptAnyColor(acceptAnyColor);
    }

    /**
     * Empty hooks that let subclasses react to a drag connecting to or leaving this input.
     */
    public void connectionDragEstablished(EditorNodeOutput output) {
    }

    public void connectionDragRemoved() {
    }

    @Override
    public String stringHash() {
        return String.format("->%s[%s]", getNodeName(), getName());
    }

    public boolean acceptAnyColor() {
        return acceptAnyColor;
    }

    public void setAcceptAnyColor(boolean acceptAnyColor) {
        this.acceptAnyColor = acceptAnyColor;

        if (acceptAnyColor) {
            setColor("#b5b5b5");
        }
    }
}
