package com.evtator.dv.runtime;

import static com.evtator.dv.StandIn.value;
import static com.evtator.dv.StandIn.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtator.dv.ManagedProgramTest;
import com.evtator.dv.StandIn;
import com.evtator.dv.config.DvConfigNodeImmuStruct;
import com.evtator.dv.config.DvConfigTree;
import com.evtator.dv.gui.view.viz.VisualizerTaskbarItem;
import com.evtator.dv.gui.view.viz.VisualizerTile;
import com.evtator.dv.util.AsyncService;
import com.evtator.dv.viz.PolarityVisualizer;
import com.evtator.dv.viz.Visualizer;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.IntPredicate;

import javafx.scene.canvas.Canvas;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.css.PseudoClass;
import javafx.scene.SnapshotParameters;
import javafx.scene.image.PixelReader;
import javafx.scene.image.WritableImage;
import javafx.scene.transform.Scale;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;
import org.kordamp.ikonli.javafx.FontIcon;

/**
 * The visualizers of Visualize (events and frames of the stand-in camera) and one dropped on the
 * visualizer node (IMU), drawn from what the runtime streams.
 */
class VisualizerTest extends ManagedProgramTest {
	/**
	 * The first colour scheme draws ON events green and OFF events red; the tile scales the canvas,
	 * which blends the one-pixel lines with the black background.
	 */
	private static final IntPredicate ON = argb -> (((argb >> 8) & 0xFF) > 0x80) && (((argb >> 16) & 0xFF) < 0x40)
		&& ((argb & 0xFF) < 0x40);
	/**
	 * Red must be strong while green and blue stay weak, which leaves room for blending. For
	 * example, 0xFFC01010 passes: red 0xC0, green and blue 0x10.
	 */
	private static final IntPredicate OFF = argb -> (((argb >> 16) & 0xFF) > 0x80) && (((argb >> 8) & 0xFF) < 0x40)
		&& ((argb & 0xFF) < 0x40);

	/**
	 * The tile of a running visualizer, by the name it shows.
	 */
	private static Optional<VisualizerTile> tile(final String shownName) {
		// Only tiles with a canvas count, so a tile that has no canvas is not taken for a running
		// visualizer.
		return (stage.getScene().lookup("#visualizerContainer").lookupAll("*").stream()
			.filter(n -> n instanceof VisualizerTile).map(n -> (VisualizerTile) n)
			.filter(t -> (t.lookup("Canvas") != null) && shownName.equals(t.getUIName())).findFirst());
	}

	/**
	 * The canvas as the visualizer wrote it, before the tile scales it to its size.
	 */
	private static PixelReader pixels(final Canvas canvas) {
		final SnapshotParameters unscaled = new SnapshotParameters();
		// The inverse of the canvas's own scale gives one image pixel per canvas pixel. A canvas
		// shown at scale 2 is captured at 0.5.
		unscaled.setTransform(new Scale(1 / canvas.getScaleX(), 1 / canvas.getScaleY()));
		return (canvas.snapshot(unscaled, new WritableImage((int) canvas.getWidth(), (int) canvas.getHeight()))
			.getPixelReader());
	}

	/**
	 * A tile that a new visualizer could not place stays minimised, and a late copy of its stored
	 * state can minimise it again: as a person would, click its taskbar item while it is minimised.
	 */
	private static void restore(final String shownName) throws Exception {
		waitFor(() -> {
			try {
				// Between checks, a minimised tile is clicked, and half a second is left for it to
				// come back.
				if (onFxGet(() -> tile(shownName).isPresent())) {
					return (true);
				}
				clickIfMinimised(shownName);
				Thread.sleep(500);
				return (false);
			}
			catch (final Exception e) {
				throw new IllegalStateException(e);
			}
		}, "the tile of " + shownName + " restored");
	}

	private static void clickIfMinimised(final String shownName) throws Exception {
		onFx(() -> taskbarItem(shownName).ifPresent(item -> {
			// Only a minimised item is fired, so an item already shown is never clicked.
			if (item.getPseudoClassStates().contains(PseudoClass.getPseudoClass("minimized"))) {
				item.fire();
			}
		}));
	}

	private static Optional<VisualizerTaskbarItem> taskbarItem(final String shownName) {
		return (stage.getScene().lookup("#visualizerTaskBar").lookupAll("*").stream()
			.filter(n -> (n instanceof VisualizerTaskbarItem) && shownName.equals(((VisualizerTaskbarItem) n).getText()))
			.map(n -> (VisualizerTaskbarItem) n).findFirst());
	}

	/**
	 * Waits until the tile's canvas shows a pixel that passes the test, counting how many do.
	 */
	private static int drawn(final String visualizer, final IntPredicate pixel) throws Exception {
		// An array lets the lambda hand the last count back once the wait ends.
		final int[] count = new int[1];
		waitFor(() -> {
			try {
				count[0] = onFxGet(() -> {
					final Optional<VisualizerTile> tile = tile(visualizer);
					if (tile.isEmpty()) {
						// -1 means there is no tile at all, as distinct from a tile with no
						// matching pixels, and leads to restoring it.
						return (-1);
					}
					final Canvas canvas = (Canvas) tile.get().lookup("Canvas");
					final PixelReader reader = pixels(canvas);
					int found = 0;
					for (int y = 0; y < canvas.getHeight(); y++) {
						for (int x = 0; x < canvas.getWidth(); x++) {
							if (pixel.test(reader.getArgb(x, y))) {
								found++;
							}
						}
					}
					return (found);
				});
			}
			catch (final Exception e) {
				throw new IllegalStateException(e);
			}
			if (count[0] < 0) {
				try {
					clickIfMinimised(visualizer);
				}
				catch (final Exception e) {
					throw new IllegalStateException(e);
				}
			}
			// A count of 0 keeps the wait going; only a matching pixel ends it.
			return (count[0] > 0);
		}, "pixels drawn by " + visualizer);
		return (count[0]);
	}

	private static void waitSize(final VisualizerTile tile, final int size) throws Exception {
		// The size is stored in the module's _guiSupport JSON and shown by the tile. Both must
		// agree, and after a pause it must still hold, so a late copy of the stored state has not
		// overwritten it.
		waitFor(() -> value(observer, "/mainloop/_visualizer_capture___events_0/", "_guiSupport").contains("\"size\":" + size)
			&& (tile.getSize() == size), "the tile at size " + size);
		Thread.sleep(300);
		settleFx();
		onFx(() -> assertEquals(size, tile.getSize()));
	}

	private static Button control(final VisualizerTile tile, final String icon) {
		// These controls show only an icon, so each is found by its icon literal.
		return ((Button) tile.lookupAll(".button").stream()
			.filter(b -> (((Button) b).getGraphic() instanceof FontIcon)
				&& ((FontIcon) ((Button) b).getGraphic()).getIconLiteral().equals(icon))
			.findFirst().orElseThrow());
	}

	@Test
	void eventsAreDrawnInTheirPolarityColoursAndSchemes() throws Exception {
		// The stand-in camera makes a column of ON events and one of OFF events on alternate rows.
		final int on = drawn("capture/events", ON);
		assertTrue(on >= 100, "ON event pixels: " + on);
		drawn("capture/events", OFF);

		onFx(() -> {
			final ComboBox<PolarityVisualizer.ColorScheme> schemes = (ComboBox<PolarityVisualizer.ColorScheme>) tile(
				"capture/events").orElseThrow().lookup(".combo-box");
			// Scheme index 2 is Gray, whose pixels are tested below.
			schemes.getSelectionModel().select(2);
		});
		// Gray draws ON events white on a light grey background.
		drawn("capture/events", argb -> ((argb & 0xFF) > 0xD0) && ((argb & 0xFF) == ((argb >> 8) & 0xFF)));
	}

	@Test
	void framesAreDrawnWithTheirGreyValues() throws Exception {
		// Each pixel of a stand-in frame is one grey step brighter than its left neighbour.
		onFx(() -> {
			final Canvas canvas = (Canvas) tile("capture/frames").orElseThrow().lookup("Canvas");
			// The gradient loop below reads columns up to this width.
			assertEquals(346, canvas.getWidth());
		});
		waitFor(() -> {
			try {
				return (onFxGet(() -> {
					final PixelReader reader = pixels((Canvas) tile("capture/frames").orElseThrow().lookup("Canvas"));
					int steps = 0;
					for (int x = 1; x < 346; x++) {
						final int left = reader.getArgb(x - 1, 100);
						final int right = reader.getArgb(x, 100);
						final boolean grey = ((right & 0xFF) == ((right >> 8) & 0xFF)) && ((right & 0xFF) == ((right >> 16) & 0xFF));
						// Only the low byte of the difference is compared. For example, 0xFF414141
						// minus 0xFF404040 gives 0x010101, whose low byte is 1. A step from 0xFF
						// back to 0x00 also gives 1.
						if (grey && (((right - left) & 0xFF) == 1)) {
							steps++;
						}
					}
					// More than 300 of the 345 column pairs must step by one.
					return (steps > 300);
				}));
			}
			catch (final Exception e) {
				throw new IllegalStateException(e);
			}
		}, "the frame's gradient");
	}

	@Test
	void aDroppedImuOutputGetsATile() throws Exception {
		AsyncService.run(() -> ModuleAPIHelper.spawnVisualizerModule("capture", "imu", "capture[imu]"));
		waitFor(() -> observer.getConfigTree().getNodeExisting("/mainloop/").getChildNames().stream()
			.anyMatch(n -> n.startsWith("_visualizer_capture___imu")), "the IMU visualizer module");
		// The module is named by this prefix plus a suffix, so its full name is read from the
		// tree.
		final String name = observer.getConfigTree().getNodeExisting("/mainloop/").getChildNames().stream()
			.filter(n -> n.startsWith("_visualizer_capture___imu")).findFirst().orElseThrow();
		// Only once its output is described as IMUS can the tile appear.
		waitFor(() -> "IMUS".equals(value(observer, "/mainloop/" + name + "/outInfo/0/", "typeIdentifier")),
			"the IMU output described");
		restore("capture/imu");

		// Its tile shows the samples' averages: the stand-in camera lies still at 30 °C. (The drawing
		// itself is a 3D scene, which the test machines' software rendering does not always support.)
		final VisualizerTile tile = onFxGet(() -> tile("capture/imu").orElseThrow());
		waitFor(() -> {
			try {
				// Clicked on every poll, since a late copy of the stored state can minimise the
				// tile again.
				clickIfMinimised("capture/imu");
			}
			catch (final Exception e) {
				throw new IllegalStateException(e);
			}
			return (tile.lookupAll(".label").stream().anyMatch(l -> ((Label) l).getText().equals("Running at 30.0\u00b0C"))
				&& tile.lookupAll(".data-label").stream().anyMatch(l -> ((Label) l).getText().endsWith("1.0 z")));
		}, "the temperature and gravity shown");
		onFx(() -> ((Button) tile.lookupAll(".button").stream().filter(b -> "Reset orientation".equals(((Button) b).getText()))
			.findFirst().orElseThrow()).fire());
	}

	@Test
	void tilesGrowShrinkGoFullscreenAndMinimiseToTheTaskbar() throws Exception {
		drawn("capture/events", ON);
		final VisualizerTile tile = onFxGet(() -> tile("capture/events").orElseThrow());
		final int size = onFxGet(tile::getSize);

		// Each size is kept in the runtime; as a person would, click again once it is shown and stored.
		onFx(() -> control(tile, "fa-search-minus").fire());
		waitSize(tile, size - 1);
		onFx(() -> control(tile, "fa-search-plus").fire());
		waitSize(tile, size);

		onFx(() -> control(tile, "fa-expand").fire());
		onFx(() -> {
			assertTrue(tile.fullScreenProperty.get());
			assertTrue(Window.getWindows().stream().anyMatch(w -> (w != stage) && (w.getScene().getRoot() == tile)
				|| ((w != stage) && (w.getScene().lookup("Canvas") != null))));
			// In fullscreen, close leaves fullscreen. The second close below minimises the tile.
			control(tile, "fa-close").fire();
			assertTrue(!tile.fullScreenProperty.get());
		});

		// Closing minimises: the tile leaves the grid and its module stops, the taskbar brings both back.
		onFx(() -> control(tile, "fa-close").fire());
		// running is the requested state and isRunning the state the module reports, as the
		// recording below also relies on.
		waitFor(() -> "false".equals(value(observer, "/mainloop/_visualizer_capture___events_0/", "running")), "the module stopped");
		restore("capture/events");
		waitFor(() -> "true".equals(value(observer, "/mainloop/_visualizer_capture___events_0/", "isRunning")), "the module started");
		drawn("capture/events", ON);
	}

	@Test
	void aRecordingPlayedBackIsShown() throws Exception {
		final String folder = Files.createTempDirectory("playback").toString();
		final DvConfigTree tree = (DvConfigTree) DvRuntime.getInstance().getCommunicationInstance().getConfigTree();
		ModuleAPIHelper.addModule("tape", "dv_output_file");
		waitFor(() -> tree.existsNode("/mainloop/tape/")
			&& tree.getNodeExisting("/mainloop/tape/").attributeExists("moduleLibrary", DvConfigTree.ValueType.STRING), "tape");
		final DvConfigNodeImmuStruct tape = tree.getNodeExisting("/mainloop/tape/");
		tape.putString("directory", folder);
		tape.getRelativeNodeExisting("inputs/events/").putString("from", "capture[events]");
		tape.putBool("running", true);
		// Recording stops only after more than 100 000 bytes have been written.
		StandIn.waitAbove(observer, "/mainloop/tape/", "writtenDataSize", 100_000);
		tape.putBool("running", false);
		waitFor(() -> "false".equals(value(observer, "/mainloop/tape/", "isRunning")), "the recording closed");

		ModuleAPIHelper.addModule("player", "dv_input_file");
		waitFor(() -> tree.existsNode("/mainloop/player/")
			&& tree.getNodeExisting("/mainloop/player/").attributeExists("moduleLibrary", DvConfigTree.ValueType.STRING),
			"player");
		// The tape module reports the file it wrote, and the player reads that file.
		tree.getNodeExisting("/mainloop/player/").putString("file", value(observer, "/mainloop/tape/", "file"));
		AsyncService.run(() -> ModuleAPIHelper.spawnVisualizerModule("player", "events", "player[events]"));
		waitFor(() -> observer.getConfigTree().getNodeExisting("/mainloop/").getChildNames().stream()
			.anyMatch(n -> n.startsWith("_visualizer_player___events")), "the playback visualizer");
		final String name = observer.getConfigTree().getNodeExisting("/mainloop/").getChildNames().stream()
			.filter(n -> n.startsWith("_visualizer_player___events")).findFirst().orElseThrow();
		// Once its tile shows, play the recording at a tenth of its speed.
		restore("player/events");
		// The delay is set before running so playback starts slowed from its first packet.
		tree.getNodeExisting("/mainloop/player/").putLong("timeDelay", 100_000);
		tree.getNodeExisting("/mainloop/player/").putBool("running", true);

		drawn("player/events", ON);
	}

	@Test
	void aDroppedStreamIsConnectedAgain() throws Exception {
		// Port 0 lets the system pick a free port, and the timeout makes accept fail after ten
		// seconds instead of hanging.
		try (ServerSocket server = new ServerSocket(0)) {
			server.setSoTimeout(10_000);
			final Visualizer<?> visualizer = Visualizer.forType(Visualizer.Type.UNKNOWN, "dropped", 4, 4, new Canvas(4, 4),
				"127.0.0.1", server.getLocalPort(), "NONE");
			onFx(visualizer::restart);
			// The first connection is closed at once. Only a second connection, from the
			// visualizer reconnecting, lets the next accept return.
			server.accept().close();
			try (Socket again = server.accept()) {
				visualizer.shutdown();
			}
		}
	}
}
