/*
 * Builds the hover overlay for a visualizer tile: a controls row with close, zoom and full-screen
 * buttons, a row with the tile's display name, and a stats row that subclasses fill. The
 * constructor calls buildLayout, which subclasses extend, and then hides the overlay.
 * bindVisibility later shows it while the mouse is over the tile. getForType picks the subclass
 * that matches a visualizer type.
 */
package com.evtator.dv.gui.view.viz;

import com.evtator.dv.viz.Visualizer;

import java.lang.ref.WeakReference;

import javafx.beans.binding.Bindings;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import org.kordamp.ikonli.javafx.FontIcon;

public class VisualizerControls extends VBox {
  /**
   * Weak references stop this overlay from keeping the visualizer or tile alive by itself. The
   * getters can therefore return null, and getNotRunningControls passes a null visualizer from the
   * start.
   */
  private final WeakReference<Visualizer> wVisualizer;
  private final WeakReference<VisualizerTile> wTile;
  protected HBox statsRow, controlsRow, nameRow;

  protected VisualizerControls(Visualizer visualizer, VisualizerTile tile) {
    this.wVisualizer = new WeakReference<>(visualizer);
    this.wTile = new WeakReference<>(tile);
    this.getStyleClass().add("visualizer-controls");
    // Anchored to the top, left and right edges, so the overlay stretches across the top of an
    // AnchorPane parent and leaves the bottom free.
    AnchorPane.setRightAnchor(this, 0.0);
    AnchorPane.setTopAnchor(this, 0.0);
    AnchorPane.setLeftAnchor(this, 0.0);
    buildLayout();
    this.setVisible(false);
  }

  protected void buildLayout() {
    controlsRow = new HBox();
    statsRow = new HBox();
    nameRow = new HBox();
    controlsRow.setSpacing(5);
    statsRow.setSpacing(5);
    nameRow.setSpacing(5);
    controlsRow.setAlignment(Pos.CENTER_LEFT);
    statsRow.setAlignment(Pos.CENTER_LEFT);
    nameRow.setAlignment(Pos.CENTER_LEFT);
    // Add the close button
    Button closeButton = new Button("", new FontIcon("fa-close"));
    controlsRow.getChildren().add(closeButton);
    closeButton.setOnAction(
        e -> {
          // In full screen, close only leaves full screen; otherwise it minimizes the tile.
          if (getTile().fullScreenProperty.get()) {
            getTile().toggleFullScreen();
          } else {
            getTile().minimizedProperty.set(true);
          }
        });

    Button growButton = new Button("", new FontIcon("fa-search-plus"));
    growButton.setTooltip(new Tooltip("Increase visualizer size"));
    Button shrinkButton = new Button("", new FontIcon("fa-search-minus"));
    shrinkButton.setTooltip(new Tooltip("Decrease visualizer size"));
    growButton.setOnAction(e -> grow());
    shrinkButton.setOnAction(e -> shrink());
    // Both zoom buttons are disabled while the tile is in its full-screen window.
    growButton.disableProperty().bind(getTile().fullScreenProperty);
    shrinkButton.disableProperty().bind(getTile().fullScreenProperty);
    HBox zoomButtons = new HBox(growButton, shrinkButton);
    controlsRow.getChildren().add(zoomButtons);

    Button fullScreenButton = new Button("", new FontIcon("fa-expand"));
    fullScreenButton
        .graphicProperty()
        .bind(
            Bindings.createObjectBinding(
                () -> {
                  if (getTile().fullScreenProperty.get()) {
                    return new FontIcon("fa-compress");
                  } else {
                    return new FontIcon("fa-expand");
                  }
                },
                getTile().fullScreenProperty));

    fullScreenButton.setOnAction(e -> getTile().toggleFullScreen());
    fullScreenButton.setTooltip(new Tooltip("Toggle fullscreen"));

    controlsRow.getChildren().add(fullScreenButton);

    // Add the name label
    Label nameLabel = new Label(getTile().getUIName());
    nameLabel.getStyleClass().add("visualizer-name-label");
    nameRow.getChildren().add(nameLabel);
    // Add the rows
    getChildren().addAll(controlsRow, nameRow, statsRow);
  }

  protected Visualizer getVisualizer() {
    return wVisualizer.get();
  }

  protected VisualizerTile getTile() {
    return wTile.get();
  }

  private void shrink() {
    VisualizerTile tile = wTile.get();
    // If the tile has already been collected, the click does nothing.
    if (tile == null) {
      return;
    }
    tile.shrink();
  }

  private void grow() {
    VisualizerTile tile = wTile.get();
    if (tile == null) {
      return;
    }
    tile.grow();
  }

  /**
   * Installs enter and exit handlers on the given node and replaces any handlers it already had.
   * Subclasses override this to change the exit rule.
   */
  public void bindVisibility(Node node) {
    node.setOnMouseEntered(e -> this.setVisible(true));
    node.setOnMouseExited(e -> this.setVisible(false));
  }

  public static VisualizerControls getForType(
      Visualizer.Type vizType, Visualizer visualizer, VisualizerTile tile) {
    // Any type not listed here gets the plain overlay, with only the shared buttons and the name.
    switch (vizType) {
      case FRAME:
        return new FrameVisualizerControls(visualizer, tile);
      case EVENT:
        return new PolarityVisualizerControls(visualizer, tile);
      case IMU:
        return new IMUVisualizerControls(visualizer, tile);
      default:
        return new VisualizerControls(visualizer, tile);
    }
  }

  public static VisualizerControls getNotRunningControls(VisualizerTile tile) {
    return new VisualizerControls(null, tile);
  }
}
