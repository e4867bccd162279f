/*
 * Builds one connector of a node: a fixed-width column holding a colored circle and an upper-cased
 * name label. It publishes read-only connector coordinates, which stay unset until setupBindings
 * links them to the position the owning node computes. It also holds a highlight flag that
 * enlarges the circle, and subclasses define the string key used to identify links.
 */
package com.evtator.dv.gui.view.baseEditor;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.DoubleBinding;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.ReadOnlyDoubleWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.geometry.Pos;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;
import javafx.scene.shape.Circle;

/**
 * An input or output box on the top or bottom of a node.
 */
public abstract class EditorNodeConnector extends VBox {

    public static final double CONNECTOR_SIZE = 7.0;
    public static final double CONNECTOR_SIZE_HIGHLIGHT = 9.0;
    private static final double CONNECTOR_WIDTH = 52.0;

    /**
     * The read-only wrappers let links bind to the position without being able to change it.
     */
    private final ReadOnlyDoubleWrapper connectorX = new ReadOnlyDoubleWrapper();
    private final ReadOnlyDoubleWrapper connectorY = new ReadOnlyDoubleWrapper();
    private final SimpleBooleanProperty highlight = new SimpleBooleanProperty(false);

    private final String nodeName;
    protected final String name;
    private String color;

    protected Circle circle;
    protected Label nameLabel;

    public EditorNodeConnector(String nodeName, String name, String color) {
        this.nodeName = nodeName;
        this.name = name;
        this.color = color;
        setupLayout();
    }

    private void setupLayout() {
        // Equal min and max widths fix each connector at 52 units, so a row of connectors spaces
        // out evenly.
        setMinWidth(CONNECTOR_WIDTH);
        setMaxWidth(CONNECTOR_WIDTH);
        setAlignment(Pos.TOP_CENTER);

        circle = new Circle();
        circle.setRadius(CONNECTOR_SIZE);

        // Highlighting scales the circle by 1.4, which makes radius 7 appear as about 9.8 on
        // screen without changing its layout bounds.
        DoubleBinding doubleBinding = Bindings.createDoubleBinding(() -> {
            if (highlight.get()) {
                return 1.4;
            }
            else {
                return 1.0;
            }
        }, highlight);

        circle.scaleXProperty().bind(doubleBinding);
        circle.scaleYProperty().bind(doubleBinding);

        circle.setFill(Paint.valueOf(color));
        // The mouse-transparent circle and label let mouse events reach the connector box itself.
        circle.setMouseTransparent(true);

        nameLabel = new Label(name.toUpperCase());
        nameLabel.getStyleClass().add("connector-name-label");
        nameLabel.setMouseTransparent(true);

        getChildren().addAll(circle, nameLabel);
    }

    public double getConnectorX() {
        return connectorX.get();
    }

    public ReadOnlyDoubleProperty connectorXProperty() {
        return connectorX.getReadOnlyProperty();
    }

    public double getConnectorY() {
        return connectorY.get();
    }

    public ReadOnlyDoubleProperty connectorYProperty() {
        return connectorY.getReadOnlyProperty();
    }

    public void setupBindings(SimpleDoubleProperty sceneX, SimpleDoubleProperty sceneY)  {
        // Adds the circle's offset inside this box to the row position supplied by the node,
        // giving the circle's center; centerX is never set here, so layoutX carries that offset.
        connectorX.bind(sceneX.add(circle.layoutXProperty()).add(circle.centerXProperty()));
        connectorY.bind(sceneY.add(circle.layoutYProperty()).add(circle.centerYProperty()));
    }

    public String getColor() {
        return color;
    }

    public String getName() {
        return name;
    }

    public String getNodeName() {
        return nodeName;
    }

    /**
     * Updates the stored color and the circle fill together; a link that has already copied the
     * old color keeps it.
     */
    public void setColor(String color) {
        this.color = color;
        circle.setFill(Paint.valueOf(color));
    }

    public abstract String stringHash();

    public boolean isHighlight() {
        return highlight.get();
    }

    public SimpleBooleanProperty highlightProperty() {
        return highlight;
    }

    public void setHighlight(boolean highlight) {
        this.highlight.set(highlight);
    }
}
