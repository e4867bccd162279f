/*
 * Adds a stats-row label to the common visualizer overlay that shows how many frames per second a
 * frame visualizer receives. The text is bound to the rate counter, so it refreshes whenever the
 * counter's per-second value changes.
 */
package com.evtator.dv.gui.view.viz;

import com.evtator.dv.viz.FrameVisualizer;
import com.evtator.dv.viz.Visualizer;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Label;

public class FrameVisualizerControls extends VisualizerControls {

  protected FrameVisualizerControls(Visualizer visualizer, VisualizerTile tile) {
    super(visualizer, tile);
  }

  @Override
  protected void buildLayout() {
    super.buildLayout();
    Label inputFrames = new Label();
    inputFrames.textProperty().bind(Bindings.format(
        "Receiving %.1f frames per second.",
        ((FrameVisualizer) getVisualizer()).getInputFrameRateCounter().perSecondProperty()));
    statsRow.getChildren().add(inputFrames);
  }
}
