/*
 * Builds a fixed-width taskbar button labelled with a tile's display name. Its icon sits at 0
 * degrees while the tile is minimized and turns 180 degrees when the tile is shown. A "minimized"
 * CSS pseudo-class follows the tile's minimized flag so the button can be styled.
 */
package com.evtator.dv.gui.view.viz;

import javafx.beans.binding.Bindings;
import javafx.css.PseudoClass;
import javafx.scene.control.Button;
import javafx.scene.paint.Paint;

import org.kordamp.ikonli.javafx.FontIcon;

public class VisualizerTaskbarItem extends Button {
  private static final PseudoClass MINIMIZED_PSEUDO_CLASS =
      PseudoClass.getPseudoClass("minimized");

  public VisualizerTaskbarItem(VisualizerTile tile) {
    super(tile.getUIName());
    this.setPrefWidth(160);
    this.getStyleClass().add("visualizer-taskbar-item");
    FontIcon icon = new FontIcon("fa-external-link-square");
    icon.rotateProperty()
        .bind(
            Bindings.createDoubleBinding(
                () -> tile.minimizedProperty.get() ? 0.0 : 180.0, tile.minimizedProperty));

    icon.setFill(Paint.valueOf("#FFFFFF"));
    this.setGraphic(icon);
    tile.minimizedProperty.addListener((observable, wasMinimized, isMinimized) -> {
      VisualizerTaskbarItem.this.pseudoClassStateChanged(MINIMIZED_PSEUDO_CLASS, isMinimized);
    });
    // The listener reacts only to later changes, so the current state is applied once here.
    this.pseudoClassStateChanged(MINIMIZED_PSEUDO_CLASS, tile.minimizedProperty.get());
  }
}
