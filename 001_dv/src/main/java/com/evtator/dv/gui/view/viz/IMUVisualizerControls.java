/*
 * Extends the common visualizer overlay for an IMU visualizer. A button resets its orientation, a
 * checkbox is two-way bound to its drift-to-identity flag, and three labels under the standard
 * rows show temperature, acceleration and angular rate. Each label is bound to one visualizer
 * property and is reformatted on every change of it.
 */
package com.evtator.dv.gui.view.viz;

import com.evtator.dv.viz.IMUVisualizer;
import com.evtator.dv.viz.Visualizer;

import javafx.beans.binding.Bindings;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;

public class IMUVisualizerControls extends VisualizerControls {
  private Label temperatureLabel;
  private Label accLabel;
  private Label gyroLabel;

  protected IMUVisualizerControls(Visualizer visualizer, VisualizerTile tile) {
    super(visualizer, tile);
  }

  @Override
  protected void buildLayout() {
    // This runs from the superclass constructor, before any field initializers of this class would
    // run, so the label fields must not get initializers, which would reset them after the layout
    // is built. super.buildLayout must come first because it creates controlsRow.
    super.buildLayout();
    Button resetAttitude = new Button("Reset orientation");
    resetAttitude.setOnAction(
        e -> ((IMUVisualizer) getVisualizer()).resetOrientation());

    CheckBox resetPositionCheckbox = new CheckBox("Drift to reset position");
    // Because the binding is bidirectional, ticking the box sets the visualizer's flag, and a
    // change made on the visualizer side also shows in the checkbox.
    resetPositionCheckbox
        .selectedProperty()
        .bindBidirectional(
            ((IMUVisualizer) getVisualizer()).driftToIdentityProperty);

    controlsRow.getChildren().addAll(resetAttitude, resetPositionCheckbox);
    IMUVisualizer visualizer = (IMUVisualizer) getVisualizer();
    temperatureLabel = new Label();
    temperatureLabel
        .textProperty()
        .bind(
            Bindings.createStringBinding(
                () ->
                    String.format(
                        "Running at %.1f\u00b0C", visualizer.tempProperty().get()),
                visualizer.tempProperty()));

    accLabel = new Label();
    accLabel
        .textProperty()
        .bind(
            Bindings.createStringBinding(
                () ->
                    String.format(
                        "Acc (g): %6.1f x, %6.1f y, %6.1f z",
                        visualizer.accProperty().get().getX(),
                        visualizer.accProperty().get().getY(),
                        visualizer.accProperty().get().getZ()),
                visualizer.accProperty()));
    accLabel.getStyleClass().add("data-label");

    gyroLabel = new Label();
    gyroLabel
        .textProperty()
        .bind(
            Bindings.createStringBinding(
                () ->
                    String.format(
                        "Gyro (\u00b0/s): %6.1f x, %6.1f y, %6.1f z",
                        visualizer.gyroProperty().get().getX(),
                        visualizer.gyroProperty().get().getY(),
                        visualizer.gyroProperty().get().getZ()),
                visualizer.gyroProperty()));
    gyroLabel.getStyleClass().add("data-label");

    getChildren().add(temperatureLabel);
    getChildren().addAll(accLabel, gyroLabel);
  }
}
