package com.evtator.dv.gui.view.gridLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.RowConstraints;

/**
 * Layout pane class that lays out its {@link ManagedGridTile} children.
 */
public class ManagedGridPane extends GridPane {
    private final double L_DOUBLE = 10000.0;
    private final double MIN_CELL_HEIGHT = 30.0;
    private final double MIN_CELL_WIDTH = 40.0;
    private final int rows;
    private final int cols;

    public ManagedGridPane(int rows, int cols) {
        super();

        this.rows = rows;
        this.cols = cols;

        initializeLayout();

        setOnMouseReleased(this::handleDragEnd);
    }

    private void initializeLayout() {
        for (int r = 0; r < rows; ++r) {
            // Each track has a min of MIN_CELL_HEIGHT and equal pref and max of L_DOUBLE, so rows
            // can shrink to 30 px and share any extra space.
            getRowConstraints().add(new RowConstraints(MIN_CELL_HEIGHT, L_DOUBLE, L_DOUBLE));
        }
        for (int c = 0; c < cols; ++c) {
            getColumnConstraints().add(new ColumnConstraints(MIN_CELL_WIDTH, L_DOUBLE, L_DOUBLE));
        }
    }

    public boolean collides(int x, int y, int size) {
        // A size of 0 or less still passes when x and y are in range. Callers pass sizes of at
        // least MIN_SIZE.
        if ((x + size > cols) || (y + size > rows) || (x < 0) || (y < 0)) {
            // The requested range does not fit, therefore always colliding.
            return true;
        }

        for (Iterator<Node> it = getChildren().iterator(); it.hasNext(); ) {
            Node child = it.next();

            if (!(child instanceof ManagedGridTile)) {
                // Skip placeholder tiles.
                continue;
            }

            ManagedGridTile tile = (ManagedGridTile) child;
            if (!tile.isCollidable()) {
                // Nodes that can be ignored for collisions.
                continue;
            }

            // This is a standard half-open interval overlap test. Ranges that only touch, such as
            // [0,3) and [3,6), do not collide.
            if ((x + size <= tile.getX()) || (x >= tile.getX() + tile.getSize())) {
                continue;
            }

            if ((y + size <= tile.getY()) || (y >= tile.getY() + tile.getSize())) {
                continue;
            }

            return true;
        }

        return false;
    }

    public static class Coordinates {
        public final int x;
        public final int y;

        public Coordinates(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    public static class SizeCoordinates extends Coordinates {
        public final int size;

        public SizeCoordinates(int x, int y, int size) {
            super(x, y);
            this.size = size;
        }
    }

    /**
     * Run through all possible coordinates for the largest possible square, starting at size 7,
     * to get the first non-overlapping position.
     *
     * @return first non-overlapping coordinates with the biggest size,
     * or {@code null} if none is available.
     */
    public SizeCoordinates findAvailablePosition() {
        // Sizes are tried from largest to smallest and positions in row-major order. The result is
        // the biggest square, at the topmost and then leftmost free position. A size of 7 needs at
        // least 7 rows and 7 columns.
        for (int size = 7; size >= ManagedGridTile.MIN_SIZE; --size) {
            for (int y = 0; y <= rows - size; ++y) {
                for (int x = 0; x <= cols - size; ++x) {
                    if (collides(x, y, size)) {
                        continue;
                    }
                    return new SizeCoordinates(x, y, size);
                }
            }
        }
        return null;
    }

    public void packTiles() {
        ArrayList<ManagedGridTile> tiles = new ArrayList<>();
        tileIterator().forEach(tiles::add);
        // Java's list sort is stable, so sorting by X and then by Y leaves tiles ordered by Y with
        // ties broken by X. Swapping the two sorts would order by X first.
        tiles.sort(Comparator.comparingInt(ManagedGridTile::getX));
        tiles.sort(Comparator.comparingInt(ManagedGridTile::getY));

        // Moving one tile can free room for another, so passes repeat until a full X and Y pass
        // moves nothing. Each move strictly lowers a coordinate, so the loop ends.
        while (true) {
            boolean packed = false;

            // X packing (slow).
            for (ManagedGridTile tile : tiles) {
                // The tile is made non-collidable while it is moved so it does not collide with
                // its own current cells. It is restored afterwards.
                tile.setCollidable(false);

                // Only columns left of the current X are tried, scanning from 0, so a tile moves
                // left by the largest free distance or stays where it is.
                for (int x = 0; x < tile.getX(); ++x) {
                    if (collides(x, tile.getY(), tile.getSize())) {
                        continue;
                    }
                    tile.setPosition(x, tile.getY());
                    packed = true;
                    break;

                }

                tile.setCollidable(true);
            }

            // Y packing (slow).
            for (ManagedGridTile tile : tiles) {
                tile.setCollidable(false);

                for (int y = 0; y < tile.getY(); ++y) {
                    if (collides(tile.getX(), y, tile.getSize())) {
                        continue;
                    }
                    tile.setPosition(tile.getX(), y);
                    packed = true;
                    break;

                }

                tile.setCollidable(true);
            }

            if (!packed) {
                break;
            }
        }
    }

    /**
     * Try to add a tile to the pane assuming that it has a defined size and position.
     *
     * @param tile Tile to be added
     * @return if adding the tile at its defined position was possible without a collision
     */
    public boolean addTile(ManagedGridTile tile) {
        if (!collides(tile.getX(), tile.getY(), tile.getSize())) {
            // Add interactive tile to Grid Panel.
            getChildren().add(tile);
            return true;
        } else {
            return false;
        }
    }

    public boolean addTileAllowReposition(ManagedGridTile tile) {
        // Find first possible tile placement.
        SizeCoordinates newTileCoordinates = findAvailablePosition();
        if (newTileCoordinates == null) {
            return false;
        }

        tile.setPosition(newTileCoordinates.x, newTileCoordinates.y);
        tile.setSize(newTileCoordinates.size);

        // Add the moved tile to the pane.
        addTile(tile);
        return true;
    }

    public boolean addTileAllowRearrange(ManagedGridTile tile) {
        boolean shrunkTile;
        do {
            shrunkTile = false;

            // The loop shrinks one tile at a time and retries placement after each shrink, so
            // existing tiles shrink only as far as needed.
            for (ManagedGridTile t : tileIterator()) {
                shrunkTile |= t.shrink();

                packTiles();
                if (addTileAllowReposition(tile)) {
                    return true;
                }
            }
        // Repeat while any tile shrank in this pass.
        } while (shrunkTile);
        return false;
    }

    public boolean containsTile(ManagedGridTile tile) {
        return getChildren().contains(tile);
    }

    public void removeTile(ManagedGridTile tile) {
        getChildren().remove(tile);
    }

    public Iterable<ManagedGridTile> tileIterator() {
        return () -> new Iterator<ManagedGridTile>() {
            private int currentTileIndex = -1;

            @Override
            public boolean hasNext() {
                return findNextTileIndex() >= 0;
            }

            @Override
            public ManagedGridTile next() {
                currentTileIndex = findNextTileIndex();
                // next() returns null rather than throwing when no tile remains.
                return currentTileIndex < 0 ? null : (ManagedGridTile) ManagedGridPane.this.getChildren().get(currentTileIndex);
            }

            private int findNextTileIndex() {
                // The list of children is re-read on every call, so the iterator follows changes
                // made to the pane between calls.
                for (int i = currentTileIndex + 1; i < ManagedGridPane.this.getChildren().size(); ++i) {
                    if (ManagedGridPane.this.getChildren().get(i) instanceof ManagedGridTile) {
                        return i;
                    }
                }
                return -1;
            }
        };
    }

    private final PlaceholderTile placeholderTile = new PlaceholderTile();

    private double dragOffsetX;
    private double dragOffsetY;
    /**
     * The dragged tile is held through a weak reference. An empty reference means no drag is in
     * progress.
     */
    private WeakReference<ManagedGridTile> beingDraggedTile = new WeakReference<>(null);

    public void handleDragStart(MouseEvent event, ManagedGridTile tile) {
        // Sanity check, if we are currently dragging a tile, stop that first.
        if (beingDraggedTile.get() != null) {
            // Passing null ends the earlier drag. handleDragEnd does not read its event argument.
            handleDragEnd(null);
        }
        beingDraggedTile = new WeakReference<>(tile);

        dragOffsetX = event.getX();
        dragOffsetY = event.getY();

        tile.setCollidable(false);

        // The placeholder marks the tile's starting cells and then follows the snapped drop
        // position.
        placeholderTile.setSize(tile.getSize());
        placeholderTile.setPosition(tile.getX(), tile.getY());

        // Re-add the tile as the last child so it is drawn on top of all other tiles,
        // with the placeholder added just before it so it is drawn right below the dragged tile.
        this.getChildren().remove(tile);
        this.getChildren().add(placeholderTile);
        this.getChildren().add(tile);
    }

    private Coordinates dropCoordinates;
    private boolean dropValid;

    public void handleDragMove(MouseEvent event) {
        ManagedGridTile tile = beingDraggedTile.get();
        if (tile == null) {
            // Sanity check.
            return;
        }

        // Mouse drag events are local to the node on which the initial event was triggered, i.e. the
        // dragged node. We want draggedTile.setTranslate{X,Y}(event.get{X,Y}()) to move the node so
        // that the cursor grabs the node where it was originally pressed. If already dragged away
        // from the original position, the drag events will then be local to that new position. We
        // need to add that offset.
        final double translateX = tile.getTranslateX() + event.getX() - dragOffsetX;
        final double translateY = tile.getTranslateY() + event.getY() - dragOffsetY;

        tile.setTranslateX(translateX);
        tile.setTranslateY(translateY);

        // Snap the dragged tile to nearest grid view position and update the placeholder tile
        dropCoordinates = getDropTargetCoordinates(translateX, translateY, tile);
        placeholderTile.setPosition(dropCoordinates.x, dropCoordinates.y);

        // Update whether the drop target is valid using the pseudoclass automatically
        dropValid = !collides(dropCoordinates.x, dropCoordinates.y, tile.getSize());
        placeholderTile.validProperty.setValue(dropValid);
    }

    public void handleDragEnd(MouseEvent event) {
        ManagedGridTile tile = beingDraggedTile.get();
        if (tile == null) {
            return;
        }
        beingDraggedTile = new WeakReference<>(null);

        getChildren().remove(placeholderTile);
        // A drop onto an invalid target leaves the tile at its original cells. Clearing the
        // translation then snaps it back.
        if (dropValid) {
            // Move the tile to the snapped drop position.
            tile.setPosition(dropCoordinates.x, dropCoordinates.y);
        }

        dropValid = false;
        tile.setCollidable(true);

        tile.setTranslateY(0);
        tile.setTranslateX(0);
    }

    /**
     * Get the target coordinates when translating, then round to integer cell coordinates.
     *
     * @param translateX translation along X in pixels
     * @param translateY translation along Y in pixels
     * @param tile       the tile being moved
     * @return rounded cell coordinates
     */
    private Coordinates getDropTargetCoordinates(double translateX, double translateY, ManagedGridTile tile) {
        // Pixels per cell are the tile's width divided by its size. For example, 90 px right on a
        // 7-cell tile that is 210 px wide gives 90 / 210 * 7 = 3, which rounds to 3 cells.
        int roundedCoordinatesX = (int) (Math.round(translateX / tile.getWidth() * tile.getSize()));
        int roundedCoordinatesY = (int) (Math.round(translateY / tile.getHeight() * tile.getSize()));

        // The result is clamped so the whole tile stays inside the grid, between 0 and count minus
        // size.
        int x = Math.min(getColumnCount() - tile.getSize(), Math.max(0, tile.getX() + roundedCoordinatesX));
        int y = Math.min(getRowCount() - tile.getSize(), Math.max(0, tile.getY() + roundedCoordinatesY));
        return new Coordinates(x, y);
    }
}
