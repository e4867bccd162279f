/*
 * Draws a directed link from an output connector to an input connector as a cubic curve with a
 * two-line arrowhead at its end. setStart binds the curve's start to the source connector and
 * copies the source color into the stroke; the arrow lines follow that stroke through their
 * bindings. setEnd either binds the end to a target connector or pins it to fixed coordinates, as
 * while the link is being dragged. The source and target pair also yields a string key for the
 * link.
 */
package com.evtator.dv.gui.view.baseEditor;

import javafx.scene.Group;
import javafx.scene.paint.Color;
import javafx.scene.paint.Paint;
import javafx.scene.shape.CubicCurve;
import javafx.scene.shape.Line;

public class EditorConnection extends Group {
    private static final double ARROW_OFFSET = 6.0;
    private static final double ARROW_WIDTH = 10.0;
    private static final double ARROW_HEIGHT = 5.0;

    private final CubicCurve curve = new CubicCurve();

    private EditorNodeInput target;
    private EditorNodeOutput source;
    private String color;

    /**
     * The control points sit 100 units below the start and 100 units above the end, so the curve
     * leaves an output heading down and enters an input from above. For example, a start at (0,0)
     * and an end at (0,300) give control points (0,100) and (0,200).
     */
    public EditorConnection() {
        addArrow();

        getChildren().add(curve);
        curve.controlX1Property().bind(curve.startXProperty());
        curve.controlY1Property().bind(curve.startYProperty().add(100));
        curve.controlX2Property().bind(curve.endXProperty());
        curve.controlY2Property().bind(curve.endYProperty().subtract(100));
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setStart(EditorNodeOutput source) {
        this.source = source;

        curve.startXProperty().bind(source.connectorXProperty());
        curve.startYProperty().bind(source.connectorYProperty());
        color = source.getColor();

        curve.setFill(Color.TRANSPARENT);
        curve.setStrokeWidth(2.0);
        curve.setStroke(Paint.valueOf(color));
    }

    public void setEnd(EditorNodeInput target) {
        this.target = target;

        curve.endXProperty().bind(target.connectorXProperty());
        // The end is lifted 6 units above the input circle's center, so the arrow tip stops short
        // of the circle.
        curve.endYProperty().bind(target.connectorYProperty().subtract(6));
    }

    public void setEnd(final double x, final double y) {
        // Unbinding must come first because JavaFX throws when a bound property is set; this also
        // detaches the end from any earlier target.
        curve.endXProperty().unbind();
        curve.endYProperty().unbind();

        curve.endXProperty().set(x);
        curve.endYProperty().set(y);
    }

    private void addArrow() {
        Line left = new Line();
        Line right = new Line();

        left.fillProperty().bind(curve.fillProperty());
        right.fillProperty().bind(curve.fillProperty());
        left.strokeProperty().bind(curve.strokeProperty());
        right.strokeProperty().bind(curve.strokeProperty());
        left.strokeWidthProperty().bind(curve.strokeWidthProperty());
        right.strokeWidthProperty().bind(curve.strokeWidthProperty());

        left.endXProperty().bind(curve.endXProperty());
        left.endYProperty().bind(curve.endYProperty());
        right.endXProperty().bind(curve.endXProperty());
        right.endYProperty().bind(curve.endYProperty());

        // Both lines meet at the curve end and start 5 units above it, one 5 to the left and one 5
        // to the right, forming a V that points down at the input.
        left.startXProperty().bind(curve.endXProperty().subtract(5.0));
        left.startYProperty().bind(curve.endYProperty().subtract(5.0));
        right.startXProperty().bind(curve.endXProperty().add(5.0));
        right.startYProperty().bind(curve.endYProperty().subtract(5.0));

        getChildren().addAll(left, right);
    }

    public EditorNodeInput getTarget() {
        return target;
    }

    public EditorNodeOutput getSource() {
        return source;
    }

    public String stringHash() {
        return stringHash(source, target);
    }

    /**
     * Concatenates the two connector keys. For example, output "A[x]->" and input "->B[y]" give
     * "A[x]->->B[y]".
     */
    public static String stringHash(EditorNodeOutput output, EditorNodeInput input) {
        return output.stringHash() + input.stringHash();
    }

    public String getColor() {
        return color;
    }

}
