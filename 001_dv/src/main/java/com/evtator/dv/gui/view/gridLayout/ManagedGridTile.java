package com.evtator.dv.gui.view.gridLayout;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;

/**
 * Basic class for elements in a {@link ManagedGridPane}.
 */
public class ManagedGridTile extends AnchorPane {
    public static final int MIN_SIZE = 3;
    public static final int MAX_SIZE = 12;

    protected ManagedGridPane managedPane;

    private int x;
    private int y;
    private int size;

    private boolean collidable = true;

    private final SimpleBooleanProperty mouseMoveable = new SimpleBooleanProperty(true);

    public static ManagedGridTile forManagedGridPane(ManagedGridPane pane) {
        return new ManagedGridTile(pane);
    }

    protected ManagedGridTile(ManagedGridPane pane) {
        this.managedPane = pane;
        // Tiles start at size 7x7.
        this.setSizeAttributes(7);

        this.setOnMousePressed((MouseEvent e) -> {
            if (!mouseMoveable.get()) {
                return;
            }

            pane.handleDragStart(e, this);
        });
        this.setOnMouseDragged(pane::handleDragMove);
        this.setOnMouseReleased(pane::handleDragEnd);
    }


    /**
     * Grow the tile by one cell if there is room, moving it left and/or up if needed.
     *
     * @return whether the tile grew
     */
    public boolean grow() {
        // Growth stops at MAX_SIZE, which is 12.
        if (size >= ManagedGridTile.MAX_SIZE) {
            return false;
        }

        // The tile is marked non-collidable during the checks so its own cells do not block the
        // larger square.
        this.collidable = false;

        // Grow in place, keeping the same X and Y.
        if (!managedPane.collides(this.x, this.y, this.size + 1)) {
            setSize(size + 1);
            this.collidable = true;
            return true;
        }

        // Grow while moving one cell to the left.
        if (!managedPane.collides(this.x - 1, this.y, this.size + 1)) {
            setPosition(this.x - 1, this.y);
            setSize(size + 1);
            this.collidable = true;
            return true;
        }

        // Grow while moving one cell up.
        if (!managedPane.collides(this.x, this.y - 1, this.size + 1)) {
            setPosition(this.x, this.y - 1);
            setSize(size + 1);
            this.collidable = true;
            return true;
        }

        // Grow while moving one cell to the left and one cell up.
        if (!managedPane.collides(this.x - 1, this.y - 1, this.size + 1)) {
            setPosition(this.x - 1, this.y - 1);
            setSize(size + 1);
            this.collidable = true;
            return true;
        }

        // No position fits the larger size.
        this.collidable = true;
        return false;
    }

    /**
     * Shrink the tile by one cell, down to {@link #MIN_SIZE}.
     *
     * @return whether the tile shrank
     */
    public boolean shrink() {
        // No collision check is needed here because a smaller square at the same X and Y occupies
        // only cells the tile already covered.
        if (size <= ManagedGridTile.MIN_SIZE) {
            return false;
        }

        setSize(size - 1);
        return true;
    }


    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        // Grid constraints are updated together with the stored X and Y so the layout and the
        // collision data match.
        GridPane.setConstraints(this, x, y);
    }

    public void setSize(int size) {
        // The size is clamped to MIN_SIZE..MAX_SIZE, so, for example, setSize(20) gives 12 and
        // setSize(1) gives 3.
        this.setSizeAttributes(Math.max(MIN_SIZE, Math.min(MAX_SIZE, size)));
    }

    private void setSizeAttributes(int size) {
        // The row span and column span are both set to size, so a tile is always square in cells.
        this.size = size;
        GridPane.setRowSpan(this, size);
        GridPane.setColumnSpan(this, size);
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getSize() {
        return this.size;
    }

    public boolean isCollidable() {
        return this.collidable;
    }

    public void setCollidable(boolean collidable) {
        this.collidable = collidable;
    }

    public SimpleBooleanProperty mouseMoveableProperty() {
        return this.mouseMoveable;
    }
}
