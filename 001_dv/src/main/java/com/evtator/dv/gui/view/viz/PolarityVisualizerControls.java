/*
 * Extends the common visualizer overlay for a polarity event visualizer, with render and event
 * rate labels in the stats row and a colour scheme picker in the controls row. A change of
 * selection in the picker calls setColorScheme on the visualizer. The overlay is also kept on
 * screen while the picker's list is open.
 */
package com.evtator.dv.gui.view.viz;

import com.evtator.dv.gui.util.ColorPatch;
import com.evtator.dv.util.HumanizeNumber;
import com.evtator.dv.viz.PolarityVisualizer;
import com.evtator.dv.viz.Visualizer;

import javafx.beans.binding.Bindings;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;

public class PolarityVisualizerControls extends VisualizerControls {
  private ComboBox<PolarityVisualizer.ColorScheme> colorSchemeComboBox;

  protected PolarityVisualizerControls(Visualizer visualizer, VisualizerTile tile) {
    super(visualizer, tile);
  }

  @Override
  protected void buildLayout() {
    super.buildLayout();
    Label renderRate = new Label();
    renderRate
        .textProperty()
        .bind(
            Bindings.format(
                "Rendering at %.1f fps.",
                getVisualizer().getFpsCounter().perSecondProperty()));
    Label eventRate = new Label();
    eventRate
        .textProperty()
        .bind(
            Bindings.format(
                "Receiving %s events per second.",
                HumanizeNumber.formatBinding(
                    ((PolarityVisualizer) getVisualizer()).getEventRateCounter().perSecondProperty())));
    statsRow.getChildren().addAll(eventRate, renderRate);
    colorSchemeComboBox = new ComboBox<>();
    colorSchemeComboBox.setCellFactory(
        param ->
            new ListCell<PolarityVisualizer.ColorScheme>() {
              @Override
              public void updateItem(PolarityVisualizer.ColorScheme item, boolean empty) {
                super.updateItem(item, empty);
                // List cells are reused, so an empty cell has to clear both the text and any
                // colour patch left from an earlier item.
                if (empty) {
                  setText("");
                  setGraphic(null);
                } else {
                  setText(item.name);
                  setGraphic(
                      new ColorPatch(item.onColor, item.backgroundColor, item.offColor));
                }
              }
            });
    colorSchemeComboBox.getItems().addAll(PolarityVisualizer.colorSchemes);
    controlsRow.getChildren().add(colorSchemeComboBox);
    // The first scheme is selected before the listener is attached, so this initial pick does not
    // call setColorScheme.
    colorSchemeComboBox.getSelectionModel().select(0);
    colorSchemeComboBox
        .getSelectionModel()
        .selectedItemProperty()
        .addListener(
            ((observable, oldValue, newValue) ->
                 ((PolarityVisualizer) getVisualizer()).setColorScheme(newValue)));
  }

  @Override
  public void bindVisibility(Node node) {
    super.bindVisibility(node);
    // For the ComboBox to work in an overlaid tile, we need to check its open status before
    // hiding when the mouse exits this overlay.
    node.setOnMouseExited(
        e -> {
          if (!colorSchemeComboBox.isShowing()) {
            this.setVisible(false);
          }
        });
  }
}
