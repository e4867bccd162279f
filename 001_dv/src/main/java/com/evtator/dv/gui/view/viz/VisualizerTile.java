/*
 * A grid tile that hosts one visualizer's canvas and hover controls, keeps its layout in a
 * VisualizerUIState, and can move into its own full-screen window. setupBindings links that state,
 * through a Gson-serialised string, to the visualizer's config node. Hiding, showing and re-adding
 * the tile go through runnables that the owner supplies. The tile starts minimized, with
 * placeholder controls and a "blocked" label, until setVizRunning(true) is called.
 */
package com.evtator.dv.gui.view.viz;

import com.evtator.dv.config.DvConfigNodeImmuStruct;
import com.evtator.dv.gui.util.GsonObjectBinding;
import com.evtator.dv.gui.util.PropertyAttributeListenerConnector;
import com.evtator.dv.gui.view.gridLayout.ManagedGridPane;
import com.evtator.dv.gui.view.gridLayout.ManagedGridTile;
import com.evtator.dv.model.VisualizerUIState;
import com.evtator.dv.runtime.DvRuntime;

import javafx.beans.binding.DoubleBinding;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.stage.Stage;

public class VisualizerTile extends ManagedGridTile {

  private static final java.util.logging.Logger log =
      java.util.logging.Logger.getLogger(VisualizerTile.class.getName());

  private final SimpleStringProperty uiStateSerialized = new SimpleStringProperty();

  private final SimpleObjectProperty<VisualizerUIState> uiState = new SimpleObjectProperty<>(new VisualizerUIState(-1, -1, 0, 0, 3, true));
  /**
   * Starts as true, so a new tile stays hidden until its stored state says otherwise. The close
   * button also writes to this flag.
   */
  public SimpleBooleanProperty minimizedProperty = new SimpleBooleanProperty(true);
  public SimpleBooleanProperty fullScreenProperty = new SimpleBooleanProperty(false);

  private final SimpleBooleanProperty vizRunningProperty = new SimpleBooleanProperty(false);
  private final String name;
  private Canvas canvas;
  private VisualizerControls controls;
  private HBox fullScreenPane;
  private Stage fullScreenStage;
  private Scene fullScreenScene;
  /**
   * No-op defaults let the minimized listener and the full-screen exit run before the owner
   * installs its callbacks.
   */
  private Runnable hideFunction = () -> {};
  private Runnable showFunction = () -> {};
  private Runnable addFunction = () -> {};

  private VisualizerTile(String name, ManagedGridPane managedPane) {
    super(managedPane);
    this.name = name;
    setupNotRunningLabel();
    this.getStyleClass().add("visualizer-tile");
    resetControls();
  }

  /**
   * The pane is unmanaged, so the tile's own layout ignores it and it stays at a fixed offset. The
   * label shows only while vizRunningProperty is false.
   */
  private void setupNotRunningLabel() {
    Label notRunningText = new Label(getUIName() + "\n -  blocked");
    notRunningText.getStyleClass().add("visualizer-not-running-label");
    Pane notRunning = new Pane(notRunningText);
    notRunningText.maxWidthProperty().bind(this.widthProperty());
    notRunningText.setLayoutX(10);
    notRunningText.setLayoutY(34);
    notRunningText.visibleProperty().bind(vizRunningProperty.not());
    notRunning.setManaged(false);

    this.getChildren().add(notRunning);
  }

  /**
   * Call this once after construction. It looks up the config node /mainloop/<name>/ through the
   * runtime's communication instance.
   */
  public void setupBindings() {
    DvConfigNodeImmuStruct mainloopNode =
        DvRuntime.getInstance()
            .getCommunicationInstance()
            .getConfigTree()
            .getNodeExisting("/mainloop/" + name + "/");
    uiState.addListener((observable, oldValue, newValue) -> {
      boolean showBanner = false;
      // Check if we collide with other elements
      setCollidable(false);
      if (!newValue.minimized && this.managedPane.collides(newValue.visualizerX, newValue.visualizerY, newValue.size)) {
        showBanner = true;
      }
      setCollidable(true);
      // setSize and setPosition write back to uiState only when the value differs, so applying a
      // state here does not start a loop.
      setSize(newValue.size);
      setPosition(newValue.visualizerX, newValue.visualizerY);
      if (!showBanner && !newValue.minimized) {
        this.minimizedProperty.set(false);
      } else {
        this.minimizedProperty.set(true);
      }
    });

    minimizedProperty.addListener((observable, oldValue, newValue) -> {
      // Ignores repeated equal values. The uiState check below likewise stops the two listeners
      // from passing the same change back and forth.
      if (oldValue == newValue) {
        return;
      }
      if (newValue) {
        hideFunction.run();
      } else {
        showFunction.run();
      }
      if (this.uiState.get().minimized != newValue) {
        this.uiState.set(this.uiState.get().withMinimized(newValue));
      }
    });

    // uiState is serialised with Gson into uiStateSerialized, which is connected to the node's
    // "_guiSupport" attribute, so changes made there arrive as new uiState values and run the
    // listener above.
    GsonObjectBinding.bindBidirectional(
        uiStateSerialized, uiState, VisualizerUIState.class);
    PropertyAttributeListenerConnector.connect(uiStateSerialized, mainloopNode, "_guiSupport");
    // Dragging is blocked while the tile is in the full-screen window.
    this.mouseMoveableProperty().bind(fullScreenProperty.not());
  }

  public void setCanvas(Canvas canvas) {
    removeCanvas();
    this.canvas = canvas;
    getChildren().add(canvas);
    bindCanvasSize();
  }

  public void setControls(VisualizerControls controls) {
    this.controls = controls;
    getChildren().add(controls);
    controls.bindVisibility(this);
  }

  public void resetControls() {
    getChildren().remove(this.controls);
    this.controls = null;
    setControls(VisualizerControls.getNotRunningControls(this));
  }

  public void removeCanvas() {
    getChildren().remove(this.canvas);
    this.canvas = null;
  }

  @Override
  public void setSize(int size) {
    super.setSize(size);
    // Writes only a real change and keeps the current minimized flag, which avoids a feedback loop
    // with the uiState listener.
    if (this.uiState.get().size != size) {
      this.uiState.set(this.uiState.get().withSize(size).withMinimized(minimizedProperty.get()));
    }
  }

  @Override
  public void setPosition(int x, int y) {
    super.setPosition(x, y);
    if (this.uiState.get().visualizerX != x || this.uiState.get().visualizerY != y) {
      this.uiState.set(this.uiState.get().withPosition(x, y).withMinimized(minimizedProperty.get()));
    }
  }

  private void bindCanvasSize() {
    // The fit axis is chosen once, from the sizes at this moment. For example, a 640x480 canvas
    // (ratio 1.33) in a 400x400 tile (ratio 1) scales by width, 400/640 = 0.625. Scaling pivots on
    // the canvas centre, so translating by (400-640)/2 = -120 and (400-480)/2 = -40 centres it.
    // Later tile resizes still update the scale and offset, but they do not change the chosen
    // axis.
    double canvasWidth = canvas.getWidth();
    double canvasHeight = canvas.getHeight();
    double canvasRatio = canvasWidth / canvasHeight;
    double tileWidth = getWidth();
    double tileHeight = getHeight();
    double tileRatio = tileWidth / tileHeight;
    if (canvasRatio > tileRatio) {
      // Canvas is wider than tile, scale relative to tile width
      DoubleBinding fitScale = this.widthProperty().divide(canvasWidth);
      canvas.scaleXProperty().bind(fitScale);
      canvas.scaleYProperty().bind(fitScale);
    } else {
      // Canvas is narrower than tile, scale relative to tile height
      DoubleBinding fitScale = this.heightProperty().divide(canvasHeight);
      canvas.scaleXProperty().bind(fitScale);
      canvas.scaleYProperty().bind(fitScale);
    }
    canvas
        .translateXProperty()
        .bind(this.widthProperty().subtract(canvasWidth).divide(2));
    canvas
        .translateYProperty()
        .bind(this.heightProperty().subtract(canvasHeight).divide(2));
  }

  public void setVizRunning(boolean vizRunning) {
    vizRunningProperty.set(vizRunning);
  }

  public static VisualizerTile forManagedGridPane(String name, ManagedGridPane gridPane) {
    return new VisualizerTile(name, gridPane);
  }

  /**
   * Get a prettyfied name that is suitable for user facing displays.
   * @return Nice name.
   */
  public String getUIName() {
    try {
      // For example, "_visualizer_cam___left_3" loses the prefix and the part from the last
      // underscore, which gives "cam___left"; then "___" becomes "/", giving "cam/left". If no
      // underscore follows the prefix, substring throws, and the raw name is logged and returned.
      String vizIdentifier = "_visualizer_";
      if (!name.startsWith(vizIdentifier)) {
        throw new RuntimeException(String.format("[%s] Visualizer name does not start with " + vizIdentifier, name));
      }
      int vizNameStart = vizIdentifier.length();
      int suffixStart = name.lastIndexOf("_");
      return name.substring(vizNameStart, suffixStart).replace("___", "/");
    } catch (Exception e) {
      log.warning(String.format("Could not determine UI name for visualizer %s", name));
      return name;
    }
  }

  public void setHideFunction(Runnable hideFunction) {
    this.hideFunction = hideFunction;
  }

  public void setShowFunction(Runnable showFunction) {
    this.showFunction = showFunction;
  }

  public void setAddFunction(Runnable addFunction) {
    this.addFunction = addFunction;
  }

  private void enableFullscreen() {
    // The pane, scene and stage are created on the first call and reused afterwards. The tile is
    // taken out of the grid and set to grow across the pane.
    this.fullScreenProperty.set(true);
    if (this.fullScreenPane == null) {
      this.fullScreenPane = new HBox();
      this.fullScreenPane.getStyleClass().add("visualizer-tile");
    }
    HBox.setHgrow(this, Priority.ALWAYS);
    managedPane.removeTile(this);
    fullScreenPane.getChildren().add(this);
    if (this.fullScreenScene == null) {
      this.fullScreenScene = new Scene(fullScreenPane);
      fullScreenScene.getStylesheets().add(this.getClass().getResource("/com/evtator/dv/gui/styles.css").toExternalForm());
    }
    if (this.fullScreenStage == null) {
      this.fullScreenStage = new Stage();
      fullScreenStage.setWidth(800);
      fullScreenStage.setHeight(600);
      fullScreenStage.setScene(fullScreenScene);
      fullScreenStage.setOnCloseRequest(e -> {
        disableFullScreen();
      });
    }
    fullScreenStage.setFullScreen(true);
    fullScreenStage.show();
  }

  private void disableFullScreen() {
    // Acts only while the flag is set, so repeated calls do nothing. addFunction, which the owner
    // sets, is what puts the tile back.
    if (fullScreenProperty.get()) {
      fullScreenProperty.set(false);
      fullScreenPane.getChildren().remove(this);
      addFunction.run();
      fullScreenStage.setFullScreen(false);
      fullScreenStage.close();
    }
  }

  public void toggleFullScreen() {
    if (fullScreenProperty.get()) {
      disableFullScreen();
    } else {
      enableFullscreen();
    }
  }
}
