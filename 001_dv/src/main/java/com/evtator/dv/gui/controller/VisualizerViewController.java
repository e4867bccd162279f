/*
 * Keeps one grid tile and one taskbar item for each child of the config node "/mainloop/" whose
 * name starts with "_visualizer_". Tiles are registered when the runtime status becomes CONNECTED,
 * and they are shut down and unregistered on any other status. Showing a tile places it in the
 * grid and starts its visualizer on a background task. That task asks the node to run and, once
 * the node reports "isRunning", attaches a Visualizer that draws into a Canvas. Hiding a tile, or
 * the start of a project deploy, shuts the visualizer down. The stream and listener maps are
 * concurrent because background tasks write to them, while tile updates are queued onto the FX
 * thread.
 */
package com.evtator.dv.gui.controller;

import com.evtator.dv.config.DvConfigNodeImmuStruct;
import com.evtator.dv.config.DvConfigTree;
import com.evtator.dv.gui.util.VisualizerMainloopListener;
import com.evtator.dv.gui.util.VisualizerRunStateListener;
import com.evtator.dv.gui.view.gridLayout.ManagedGridPane;
import com.evtator.dv.gui.view.viz.VisualizerControls;
import com.evtator.dv.gui.view.viz.VisualizerTaskbarItem;
import com.evtator.dv.gui.view.viz.VisualizerTile;
import com.evtator.dv.runtime.DvRuntime;
import com.evtator.dv.util.AsyncService;
import com.evtator.dv.viz.Visualizer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.canvas.Canvas;
import javafx.scene.layout.HBox;
import javafx.scene.layout.StackPane;

/**
 * Visualizer View Controller
 */
public class VisualizerViewController {

	private static final Logger log = Logger.getLogger(VisualizerViewController.class.getName());

	/**
	 * Fallback canvas size, used when the source info node has no INT "sizeX" or "sizeY"
	 * attribute.
	 */
	public static final int DEFAULT_VISUALIZER_WIDTH = 346;
	public static final int DEFAULT_VISUALIZER_HEIGHT = 260;

	@FXML
	private StackPane visualizerContainer;

	private ManagedGridPane gridPane;

	@FXML
	private HBox visualizerTaskBar;

	/**
	 * Holds a copy of the runtime status, bound in initialize. A change to any value other than
	 * CONNECTED tears down every visualizer.
	 */
	private final SimpleObjectProperty<DvRuntime.Status> runtimeStatusProperty = new SimpleObjectProperty<>();
	private final SimpleBooleanProperty projectDeployingProperty = new SimpleBooleanProperty();

	/**
	 * A single listener instance is used for the whole controller, so it can be removed and
	 * re-added on every reconnect without piling up duplicates.
	 */
	private final VisualizerMainloopListener mainloopListener = new VisualizerMainloopListener(this);

	/**
	 * Running streams, keyed by node name. Only attachToVisualizerStream adds entries, and it runs
	 * on the async task.
	 */
	private final Map<String, Visualizer> visualizers = new ConcurrentHashMap<>();
	private final Map<String, VisualizerTile> visualizerTiles = new HashMap<>();
	private final Map<String, VisualizerTaskbarItem> visualizerTaskBarItems = new HashMap<>();
	/**
	 * One listener per visualizer id, kept across restarts so the same instance can be detached
	 * before it is attached again.
	 */
	private final Map<String, VisualizerRunStateListener> runStateListeners = new ConcurrentHashMap<>();

	public void initialize() {
		runtimeStatusProperty.addListener((observable, oldStatus, newStatus) -> {
			if (newStatus == DvRuntime.Status.CONNECTED) {
				registerAllVisualizers();
			}
			else {
				shutdownAllVisualizers();
				unRegisterAllVisualizers();
			}
		});

		// Only the switch to deploying matters. Tiles stay registered, and only their streams
		// stop.
		projectDeployingProperty.addListener((observable, oldValue, newValue) -> {
			if (newValue) {
				shutdownAllVisualizers();
			}
		});

		// The listeners are added before binding, so the value change caused by binding already
		// fires them. If the runtime is CONNECTED at startup, visualizers register straight away.
		runtimeStatusProperty.bind(DvRuntime.getInstance().statusProperty());
		projectDeployingProperty.bind(ProjectListController.deployingProperty);

		visualizerContainer.setAlignment(Pos.CENTER);

		gridPane = new ManagedGridPane(12, 16);
		gridPane.getStyleClass().add("visualizer-grid");

		// Keeps the grid at 16:9 inside the container. For a 1600×600 container, the max width is
		// min(1600, 600×1.777…≈1066.7) and the max height is min(600, 1600×0.5625=900), so the
		// grid is at most 1066.7×600.
		gridPane.maxWidthProperty().bind(Bindings.min(visualizerContainer.widthProperty(), visualizerContainer.heightProperty().multiply(1.7777777777777777)));
		gridPane.maxHeightProperty().bind(Bindings.min(visualizerContainer.heightProperty(), visualizerContainer.widthProperty().multiply(.5625)));

		visualizerContainer.getChildren().add(gridPane);
	}

	private void registerAllVisualizers() {
		final DvConfigNodeImmuStruct mainloopNodeExisting = DvRuntime.getInstance().getCommunicationInstance().getConfigTree().getNodeExisting("/mainloop/");

		// Removing before adding keeps the listener registered exactly once, even after repeated
		// CONNECTED transitions.
		mainloopNodeExisting.removeNodeListener(mainloopListener);
		mainloopNodeExisting.addNodeListener(mainloopListener);

		for (String childName : mainloopNodeExisting.getChildNames()) {
			if (childName.startsWith("_visualizer_")) {
				registerVisualizer(childName);
			}
		}
	}

	private void shutdownAllVisualizers() {
		for (String visualizerId : new ArrayList<>(visualizers.keySet())) {
			shutdownVisualizer(visualizerId);
		}
	}

	public void registerVisualizer(String visualizerId) {
		// Registration only builds the UI. Nothing is started until the tile's show function runs.
		final VisualizerTile tile = VisualizerTile.forManagedGridPane(visualizerId, gridPane);
		visualizerTiles.put(visualizerId, tile);

		// Hiding stops the stream and takes the tile off the grid, but keeps it registered so the
		// taskbar item can bring it back.
		tile.setHideFunction(() -> {
			shutdownVisualizer(visualizerId);
			gridPane.removeTile(tile);
		});

		tile.setShowFunction(() -> {
			addTileToGrid(tile);
			startVisualizer(visualizerId);
		});

		tile.setAddFunction(() -> addTileToGrid(tile));

		final VisualizerTaskbarItem taskbarItem = new VisualizerTaskbarItem(tile);
		visualizerTaskBarItems.put(visualizerId, taskbarItem);
		visualizerTaskBar.getChildren().add(taskbarItem);

		// Toggles the tile's minimized flag, using whether the tile is currently placed in the
		// grid.
		taskbarItem.setOnAction(event -> {
			if (gridPane.containsTile(tile)) {
				tile.minimizedProperty.set(true);
			} else {
				tile.minimizedProperty.set(false);
			}
		});

		tile.setupBindings();
	}

	public void startVisualizer(String visualizerId) {
		// The config tree reads and writes below run off the FX thread.
		AsyncService.run(() -> {
			final DvConfigNodeImmuStruct visualizerNodeExisting = DvRuntime.getInstance().getCommunicationInstance().getConfigTree().getNodeExisting("/mainloop/" + visualizerId + "/");

			VisualizerRunStateListener runStateListener = runStateListeners.get(visualizerId);
			if (runStateListener == null) {
				runStateListener = new VisualizerRunStateListener(this);
				runStateListeners.put(visualizerId, runStateListener);
			}

			visualizerNodeExisting.removeAttributeListener(runStateListener);
			visualizerNodeExisting.addAttributeListener(runStateListener);

			// If the module is already running, attach to its stream now. Otherwise the code only
			// asks it to start by writing "running" as true.
			if (visualizerNodeExisting.getAttribute("isRunning", DvConfigTree.ValueType.BOOL).getBoolean()) {
				attachToVisualizerStream(visualizerNodeExisting);
			}

			if (!visualizerNodeExisting.getAttribute("running", DvConfigTree.ValueType.BOOL).getBoolean()) {
				visualizerNodeExisting.putBool("running", true);
			}
		});
	}

	/**
	 * Synchronized, together with the containsKey guard, so concurrent calls for the same node
	 * create at most one Visualizer.
	 */
	public synchronized void attachToVisualizerStream(DvConfigNodeImmuStruct visualizerNodeExisting) {
		if (visualizers.containsKey(visualizerNodeExisting.getName())) {
			return;
		}

		// The source description is read from the "outInfo/0/" child, so a node with no children
		// cannot be shown.
		if (visualizerNodeExisting.getChildNames().size() < 1) {
			log.warning(visualizerNodeExisting.getName() + " does not have a source info information. Won't add visualizer.");
			return;
		}

		final String outputAddress = DvRuntime.getInstance().getCredentials().address;
		final int portNumber = visualizerNodeExisting.getInt("portNumber");
		final String compression = visualizerNodeExisting.getString("compression");

		final DvConfigNodeImmuStruct sourceInfoNode = visualizerNodeExisting.getRelativeNodeExisting("outInfo/0/");
		final String sourceType = sourceInfoNode.getString("typeIdentifier");
		final Visualizer.Type vizType = Visualizer.Type.fromString(sourceType);

		final DvConfigNodeImmuStruct infoNode = sourceInfoNode.getRelativeNodeExisting("info/");

		// For example, an info node with sizeX 640 and no sizeY gives a 640×260 canvas.
		final int visualizerWidth = (infoNode.attributeExists("sizeX", DvConfigTree.ValueType.INT)) ? infoNode.getInt("sizeX") : DEFAULT_VISUALIZER_WIDTH;
		final int visualizerHeight = (infoNode.attributeExists("sizeY", DvConfigTree.ValueType.INT)) ? infoNode.getInt("sizeY") : DEFAULT_VISUALIZER_HEIGHT;

		final Canvas canvas = new Canvas(visualizerWidth, visualizerHeight);
		// An unmanaged canvas keeps its fixed pixel size and is left out of the tile's layout
		// pass.
		canvas.setManaged(false);

		final Visualizer visualizer = Visualizer.forType(vizType, visualizerNodeExisting.getName(), visualizerWidth, visualizerHeight, canvas, outputAddress, portNumber, compression);
		visualizer.restart();
		visualizers.put(visualizerNodeExisting.getName(), visualizer);

		// Tile changes must happen on the FX thread, so they are queued here.
		Platform.runLater(() -> {
			// Attach the canvas and the type-specific controls to the tile
			// The tile may have been unregistered meanwhile, when the connection dropped.
			final VisualizerTile tile = visualizerTiles.get(visualizerNodeExisting.getName());
			if (tile != null) {
				tile.setCanvas(canvas);

				tile.setControls(VisualizerControls.getForType(vizType, visualizer, tile));
				tile.setVizRunning(true);
			}
		});
	}

	/**
	 * Shutdown a visualizer if it is currently running.
	 *
	 * @param visualizerId The ID of the visualizer to be shutdown
	 */
	public void shutdownVisualizer(String visualizerId) {
		// The run flag is written to the config tree only while connected. Otherwise only the
		// local teardown below happens.
		if (runtimeStatusProperty.get() == DvRuntime.Status.CONNECTED) {
			if (DvRuntime.getInstance().getCommunicationInstance().getConfigTree().existsNode("/mainloop/" + visualizerId + "/")) {
				try {
					DvRuntime.getInstance().getCommunicationInstance().getConfigTree().getNodeExisting("/mainloop/" + visualizerId + "/").putAttribute("running", new DvConfigTree.ValueContainer(false));
				} catch (NoSuchElementException e) {
					// The node disappeared between the existence check and the write
					log.fine("Visualizer already shut down. Won't shut down manually");
					Platform.runLater(() -> unRegisterVisualizer(visualizerId));
				}
			}
			else {
				// The node no longer exists, so the tile is removed entirely.
				Platform.runLater(() -> unRegisterVisualizer(visualizerId));
			}
		}

		// The local stream is stopped whatever the connection state, so a disconnect still frees
		// it.
		final Visualizer visualizer = visualizers.get(visualizerId);
		if (visualizer != null) {
			visualizer.shutdown();

			visualizers.remove(visualizerId);
		}

		// The tile stays registered and only loses its canvas and controls, so it can be shown
		// again later.
		Platform.runLater(() -> {
			final VisualizerTile tile = visualizerTiles.get(visualizerId);
			if (tile != null) {
				tile.removeCanvas();
				tile.resetControls();
				tile.setVizRunning(false);
			}
		});
	}

	/**
	 * Removes the tile, the taskbar item and the run-state listener entry, skipping any that are
	 * absent. It does not stop the stream, so callers shut the visualizer down first, as the
	 * status listener does.
	 */
	public void unRegisterVisualizer(String visualizerId) {
		final VisualizerTile tile = visualizerTiles.get(visualizerId);

		if (tile != null) {
			visualizerTiles.remove(visualizerId);
			gridPane.removeTile(tile);
		}

		final VisualizerTaskbarItem taskbarItem = visualizerTaskBarItems.get(visualizerId);
		if (taskbarItem != null) {
			visualizerTaskBar.getChildren().remove(taskbarItem);
			visualizerTaskBarItems.remove(visualizerId);
		}

		final VisualizerRunStateListener runStateListener = runStateListeners.get(visualizerId);
		if (runStateListener != null) {
			runStateListeners.remove(visualizerId);
		}
	}

	private void unRegisterAllVisualizers() {
		// The keys are copied because unRegisterVisualizer removes entries from this map while the
		// loop runs.
		for (String visualizerId : new ArrayList<>(visualizerTiles.keySet())) {
			unRegisterVisualizer(visualizerId);
		}
	}

	/**
	 * Tries placement strategies in order of growing disruption: plain add, then repositioning
	 * this tile, then rearranging other tiles. A failure only logs.
	 */
	private void addTileToGrid(VisualizerTile tile) {
		// First try and just put the Tile in, without asking questions.
		if (gridPane.addTile(tile)) {
			return;
		}

		// Then, we might have space, but have to move things around.
		if (gridPane.addTileAllowReposition(tile)) {
			return;
		}

		// Finally, allow the other tiles to be rearranged.
		if (gridPane.addTileAllowRearrange(tile)) {
			return;
		}

		log.severe("Could not add a new tile to the window");
	}

}
