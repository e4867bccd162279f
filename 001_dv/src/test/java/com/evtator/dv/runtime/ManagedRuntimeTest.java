package com.evtator.dv.runtime;

import static com.evtator.dv.StandIn.value;
import static com.evtator.dv.StandIn.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtator.dv.ManagedProgramTest;
import com.evtator.dv.StandIn;
import com.evtator.dv.config.DvConfigNodeImmuStruct;
import com.evtator.dv.config.DvConfigTree;
import com.evtator.dv.gui.controller.ConfigTreeController;
import com.evtator.dv.gui.controller.ModuleSearchPathController;
import com.evtator.dv.gui.view.LogView;
import com.evtator.dv.gui.view.NumericField;
import com.evtator.dv.gui.view.baseEditor.EditorNode;
import com.evtator.dv.gui.view.baseEditor.EditorPane;
import com.evtator.dv.gui.view.config.ConfigurationContainer;
import com.evtator.dv.gui.view.configOption.BaseConfigOption;
import com.evtator.dv.gui.view.configOption.FileConfigOption;
import com.evtator.dv.gui.view.editor.ModuleEditorNodeInput;
import com.evtator.dv.gui.view.editor.ModuleMenuItem;
import com.evtator.dv.model.DeviceDescriptor;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.paint.Color;
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

/**
 * The program in managed mode: it starts the stand-in runtime itself and works against it. A second
 * client (the observer) reads what reached the runtime.
 */
class ManagedRuntimeTest extends ManagedProgramTest {
	/**
	 * Fails the calling test, with the id as message, when the main scene has no such node.
	 */
	private static Node find(final String id) {
		final Node node = stage.getScene().lookup("#" + id);
		assertNotNull(node, id);
		return (node);
	}

	private static EditorPane editor() {
		return ((EditorPane) find("editorPane"));
	}

	/**
	 * An option as the main window or the all-options window shows it.
	 */
	private static BaseConfigOption option(final String module, final String name, final Class<?> kind) {
		// Gathers every descendant of each window's configuration container. It returns the first
		// option that sits in a container named after the module and matches both the name and the
		// class, or null if none does.
		final List<Node> nodes = new ArrayList<>();
		for (final Window window : Window.getWindows()) {
			final Node container = (window.getScene() == null) ? null : window.getScene().lookup("#configContainer");
			if (container != null) {
				nodes.addAll(container.lookupAll("*"));
			}
		}
		for (final Node node : nodes) {
			if ((node instanceof ConfigurationContainer) && module.equals(((ConfigurationContainer) node).name)) {
				for (final Node option : node.lookupAll(".config-option")) {
					if (name.equals(((BaseConfigOption) option).name) && kind.isInstance(option)) {
						return ((BaseConfigOption) option);
					}
				}
			}
		}
		return (null);
	}

	private static BaseConfigOption waitOption(final String module, final String name, final Class<?> kind)
		throws Exception {
		// Polls until the option exists; an FX exception is rethrown unchecked because the
		// condition cannot throw checked ones.
		waitFor(() -> {
			try {
				return (onFxGet(() -> option(module, name, kind)) != null);
			}
			catch (final Exception e) {
				throw new IllegalStateException(e);
			}
		}, "option " + module + "." + name);
		// A second lookup hands back the option that the wait above found to exist.
		return (onFxGet(() -> option(module, name, kind)));
	}

	private static void waitValue(final String node, final String key, final String expected) throws Exception {
		// Compares against the value as the observer, a second client, reads it from the runtime.
		waitFor(() -> expected.equals(value(observer, node, key)), node + key + " = " + expected);
	}

	@Test
	void connectsAtStartAndShowsTheRuntime() throws Exception {
		onFx(() -> {
			assertEquals("Connected", ((Label) find("connectionStatusLabel")).getText());
			assertEquals("127.0.0.1:" + DvRuntime.getInstance().getCredentials().port,
				((Label) find("connectionCredentialsLabel")).getText());
			assertEquals("Local runtime", ((Label) find("connectionTypeLabel")).getText());
			assertEquals("Managed by DV", ((Label) find("managedLabel")).getText());
			assertEquals("1.6.2-standin", ((Label) find("runtimeVersionLabel")).getText());
			assertFalse(((Label) find("runtimeMemoryLabel")).getText().isEmpty());
			assertFalse(find("globalLoadingOverlay").isVisible());
			assertFalse(find("globalCrashOverlay").isVisible());
		});
		// Visualize was deployed on this first connect to an empty runtime, and runs.
		waitValue("/mainloop/capture/", "isRunning", "true");
	}

	@Test
	void modulesAreAddedConnectedMovedRunAndRemovedFromTheEditor() throws Exception {
		// Discovery fills the add-module menu.
		onFx(() -> ModuleDiscovery.getInstance().updateModuleList());
		final MenuButton addModule = (MenuButton) find("addModuleButton");
		waitFor(() -> addModule.getItems().stream().filter(i -> i instanceof ModuleMenuItem).count() == 4,
			"the discovered modules");

		// The output-file module is chosen by text; if none matches, the item at index 6 is used
		// instead.
		final MenuItem outputFile = onFxGet(() -> addModule.getItems().stream()
			.filter(i -> (i instanceof ModuleMenuItem) && i.getText() != null && i.getText().contains("dv_output_file"))
			.findFirst().orElse(addModule.getItems().get(6)));
		// Its entries read dark on the menu's light background, unlike the button's own white label.
		onFx(addModule::show);
		// The menu is shown and settled first, so its entries have styleable nodes to inspect.
		settleFx();
		onFx(() -> {
			assertNotEquals(Color.WHITE, ((Labeled) outputFile.getStyleableNode().lookup(".label")).getTextFill());
			addModule.hide();
		});
		// Fired later on the FX thread so that this thread can fill in the naming dialog.
		Platform.runLater(outputFile::fire);
		waitFor(() -> dialog("Specify name for new module").isPresent(), "the module name dialog");
		onFx(() -> {
			final DialogPane pane = dialog("Specify name for new module").orElseThrow();
			final TextField name = (TextField) pane.lookup(".text-field");
			final Node ok = pane.lookupButton(ButtonType.OK);
			// The OK button stays disabled for a name already in use and for one containing a
			// space; "rec" is accepted.
			name.setText("capture");
			assertTrue(ok.isDisabled(), "a taken name");
			name.setText("bad name");
			assertTrue(ok.isDisabled(), "a name with a space");
			name.setText("rec");
			assertFalse(ok.isDisabled());
			((Button) ok).fire();
		});
		// The module must exist both in the runtime, as the observer sees it, and in the editor.
		waitFor(() -> observer.getConfigTree().existsNode("/mainloop/rec/") && editor().containsNode("rec"),
			"the new module in runtime and editor");
		assertEquals("dv_output_file", value(observer, "/mainloop/rec/", "moduleLibrary"));

		// Connect and disconnect an input as a drag does.
		waitFor(() -> editor().containsInput("rec", "events"), "the inputs of rec");
		onFx(() -> {
			// Calls the same handler a finished drag would, connecting rec's events input to
			// capture's events output.
			final ModuleEditorNodeInput input = (ModuleEditorNodeInput) editor().getNode("rec").getInput("events");
			input.connectionDragEstablished(editor().getNode("capture").getOutput("events"));
		});
		// The runtime stores the connection as module[output], here "capture[events]".
		waitValue("/mainloop/rec/inputs/events/", "from", "capture[events]");
		// As a person would, wait for the editor to have shown the connection before undoing it.
		Thread.sleep(500);
		settleFx();
		// Removing the connection clears the input's source to an empty string.
		onFx(() -> ((ModuleEditorNodeInput) editor().getNode("rec").getInput("events")).connectionDragRemoved());
		waitValue("/mainloop/rec/inputs/events/", "from", "");

		// Move it as the end of a drag does.
		onFx(() -> {
			// Sets the position as a drag would and reports it; the runtime's GUI-support
			// attribute must then mention 600.
			final EditorNode node = editor().getNode("rec");
			node.setLayoutX(600);
			node.setLayoutY(250);
			node.onRepositioned();
		});
		waitFor(() -> value(observer, "/mainloop/rec/", "_guiSupport").contains("600"), "the new position");

		// Start and stop it with its button.
		onFx(() -> ((Button) editor().getNode("rec").lookup(".module-run-state-button")).fire());
		// The same run-state button first starts the module and then stops it.
		waitValue("/mainloop/rec/", "isRunning", "true");
		onFx(() -> ((Button) editor().getNode("rec").lookup(".module-run-state-button")).fire());
		waitValue("/mainloop/rec/", "isRunning", "false");

		onFx(() -> {
			// The remove button acts on the editor's selected node, so rec is selected first.
			editor().selectedNode.set(editor().getNode("rec"));
			((Button) find("removeModuleButton")).fire();
		});
		waitFor(() -> !observer.getConfigTree().existsNode("/mainloop/rec/") && !editor().containsNode("rec"),
			"the module removed");
	}

	@Test
	void everyOptionKindEditsTheRuntime() throws Exception {
		// Adds an output module so that a file option, its directory, can be edited later.
		ModuleAPIHelper.addModule("store", "dv_output_file");
		onFx(() -> ConfigTreeController.showAllOptionsDialog(
			DvRuntime.getInstance().getCommunicationInstance().getConfigTree().getNodeExisting("/mainloop/capture/"), 1));

		final NumericField<?> interval = (NumericField<?>) waitOption("capture", "packetInterval", BaseConfigOption.class)
			.lookup(".text-field");
		// Each edit below goes through the option's own control and is awaited in the runtime as a
		// string.
		onFx(() -> interval.setText("100"));
		waitValue("/mainloop/capture/", "packetInterval", "100");

		final NumericField<?> speed = (NumericField<?>) option("capture", "speed", BaseConfigOption.class).lookup(".text-field");
		onFx(() -> speed.setText("2.5"));
		waitValue("/mainloop/capture/", "speed", "2.5");

		// Firing the check box toggles it, and the runtime must then read "false".
		onFx(() -> ((CheckBox) option("capture", "emitFrames", BaseConfigOption.class).lookup(".check-box")).fire());
		waitValue("/mainloop/capture/", "emitFrames", "false");

		onFx(() -> ((TextField) option("capture", "serialNumber", BaseConfigOption.class).lookup(".text-field"))
			.setText("1234"));
		waitValue("/mainloop/capture/", "serialNumber", "1234");

		onFx(() -> ((ComboBox<String>) option("capture", "direction", BaseConfigOption.class).lookup(".combo-box"))
			.setValue("left"));
		waitValue("/mainloop/capture/", "direction", "left");

		// Takes the last selected polarity check box and clears it. With ON and OFF both selected,
		// clearing OFF leaves "ON".
		onFx(() -> option("capture", "polarities", BaseConfigOption.class).lookupAll(".check-box").stream()
			.map(c -> (CheckBox) c).filter(c -> c.isSelected()).reduce((a, b) -> b).orElseThrow().fire());
		waitValue("/mainloop/capture/", "polarities", "ON");

		final List<String> restarts = new java.util.concurrent.CopyOnWriteArrayList<>();
		// Records every value written to restart on the capture node; returning null is what this
		// listener lambda hands back.
		observer.getConfigTree().getNodeExisting("/mainloop/capture/").addAttributeListener((n, e, key, t, v) -> {
			if (key.equals("restart")) {
				restarts.add(v.toString());
			}
			return null;
		});
		onFx(() -> ((Button) option("capture", "restart", BaseConfigOption.class).lookup(".button")).fire());
		// A press is seen as true followed by false, exactly in that order and no more.
		waitFor(() -> restarts.equals(List.of("true", "false")), "the button pressed and released");

		// A fresh temporary folder gives the directory option a value that is certain to be new.
		final String folder = Files.createTempDirectory("recordings").toString();
		final BaseConfigOption directory = waitOption("store", "directory", FileConfigOption.class);
		onFx(() -> ((ComboBox<String>) directory.lookup(".combo-box")).setValue(folder));
		waitValue("/mainloop/store/", "directory", folder);
	}

	@Test
	void searchFilterAndAllOptionsWindowShowTheOptions() throws Exception {
		// A search for "speed" must keep the speed option's row visible and hide the direction
		// option's row.
		final BaseConfigOption speed = waitOption("capture", "speed", BaseConfigOption.class);
		final BaseConfigOption direction = option("capture", "direction", BaseConfigOption.class);
		onFx(() -> ((TextField) find("quickControlSearchBox")).setText("speed"));
		settleFx();
		onFx(() -> {
			assertTrue(speed.getParent().isVisible());
			assertFalse(direction.getParent().isVisible());
			((TextField) find("quickControlSearchBox")).setText("");
		});

		// Once the modules have changed, a search still reaches a new module's options.
		ModuleAPIHelper.addModule("searched", "dv_input_file");
		// The option is fetched only after the module has been added, so the search runs over the
		// changed module set.
		final BaseConfigOption file = waitOption("searched", "file", FileConfigOption.class);
		onFx(() -> ((TextField) find("quickControlSearchBox")).setText("searched"));
		settleFx();
		onFx(() -> {
			// Every ancestor, up to the scene root, must be visible for the option to be seen.
			for (Node node = file; node != null; node = node.getParent()) {
				assertTrue(node.isVisible(), node.toString());
			}
			((TextField) find("quickControlSearchBox")).setText("");
		});

		onFx(() -> ConfigTreeController.showAllOptionsDialog(
			DvRuntime.getInstance().getCommunicationInstance().getConfigTree().getNodeExisting("/mainloop/capture/"), 1));
		// The all-options window is any window other than the main one whose configuration
		// container holds at least one option.
		waitFor(() -> Window.getWindows().stream().anyMatch(w -> (w != stage) && (w.getScene() != null)
			&& (w.getScene().lookup("#configContainer") != null)
			&& !w.getScene().lookup("#configContainer").lookupAll(".config-option").isEmpty()), "the all-options window");
	}

	@Test
	void moduleSearchPathsAreKeptInTheRuntime() throws Exception {
		onFx(ModuleSearchPathController::showModifyPathsDialog);
		// Takes the root of the window that holds the path list.
		final javafx.scene.Parent paths = Window.getWindows().stream()
			.filter(w -> (w.getScene() != null) && (w.getScene().lookup("#pathsListView") != null)).findFirst()
			.orElseThrow().getScene().getRoot();

		// Posted so that this thread can answer the path dialog the button opens.
		Platform.runLater(() -> ((Button) paths.lookup("#addManualButton")).fire());
		waitFor(() -> dialog("Add new module search path").isPresent(), "the path dialog");
		onFx(() -> {
			final DialogPane pane = dialog("Add new module search path").orElseThrow();
			((TextField) pane.lookup(".text-field")).setText("/opt/modules");
			((Button) pane.lookupButton(ButtonType.OK)).fire();
		});
		// The added path must appear in the runtime's search-path attribute.
		waitValue("/system/modules/", "modulesSearchPath", "/opt/modules");

		onFx(() -> {
			final javafx.scene.control.ListView<?> list = (javafx.scene.control.ListView<?>) paths.lookup("#pathsListView");
			// The first entry is selected and removed, and Done is pressed; the runtime must then
			// store an empty path list.
			list.getSelectionModel().select(0);
			((Button) paths.lookup("#removePathButton")).fire();
			((Button) paths.lookup("#doneButton")).fire();
		});
		waitValue("/system/modules/", "modulesSearchPath", "");
	}

	@Test
	void inputDeviceIsChosenFromTheDiscoveredCameras() throws Exception {
		onFx(() -> DeviceDiscovery.getInstance().updateDeviceList());
		// The device list can be null before discovery answers, so it is checked for null before
		// being checked for emptiness.
		waitFor(() -> (DeviceDiscovery.getInstance().getDeviceList() != null)
			&& !DeviceDiscovery.getInstance().getDeviceList().isEmpty(), "the stand-in camera");
		final DeviceDescriptor camera = DeviceDiscovery.getInstance().getDeviceList().get(0);

		// A file input switched to the camera becomes a camera module of the same name.
		ModuleAPIHelper.addModule("source", "dv_input_file");
		// Waits through the program's own client to see that the module exists with its library
		// before it is changed.
		waitFor(() -> "dv_input_file".equals(value(DvRuntime.getInstance().getCommunicationInstance(), "/mainloop/source/",
			"moduleLibrary")), "the file input");
		// Switching the node to the camera turns it into a camera module with the camera's serial
		// number, and the module then runs.
		DeviceDiscovery.getInstance().changeInputNode(
			DvRuntime.getInstance().getCommunicationInstance().getConfigTree().getNodeExisting("/mainloop/source/"), camera);
		waitValue("/mainloop/source/", "moduleLibrary", "dv_davis");
		waitValue("/mainloop/source/", "serialNumber", "00000001");
		waitValue("/mainloop/source/", "isRunning", "true");
	}

	@Test
	void recordButtonRecordsAndPlayButtonPlaysItBack() throws Exception {
		final String folder = Files.createTempDirectory("record").toString();
		ModuleAPIHelper.addModule("recorder", "dv_output_file");
		// The recorder is used only once its library attribute exists, so it can be written to.
		waitFor(() -> DvRuntime.getInstance().getCommunicationInstance().getConfigTree().existsNode("/mainloop/recorder/")
			&& DvRuntime.getInstance().getCommunicationInstance().getConfigTree().getNodeExisting("/mainloop/recorder/")
				.attributeExists("moduleLibrary", DvConfigTree.ValueType.STRING), "the recorder");
		final DvConfigNodeImmuStruct recorder = DvRuntime.getInstance().getCommunicationInstance().getConfigTree()
			.getNodeExisting("/mainloop/recorder/");
		// Whatever other tests changed on the camera, let it make all its data.
		final DvConfigNodeImmuStruct capture = DvRuntime.getInstance().getCommunicationInstance().getConfigTree()
			.getNodeExisting("/mainloop/capture/");
		// Both polarities and a 40 interval give the camera its full output for the recording.
		capture.putString("polarities", "ON,OFF");
		capture.putInt("packetInterval", 40);
		recorder.putString("directory", folder);
		// Feeds the camera's events into the recorder before recording starts.
		recorder.getRelativeNodeExisting("inputs/events/").putString("from", "capture[events]");

		final BaseConfigOption record = waitOption("recorder", "status", BaseConfigOption.class);
		// The record button starts the module. The button is pressed again only once more than
		// 100,000 bytes have been written, and that press stops the module.
		onFx(() -> ((Button) record.lookup(".record-button")).fire());
		waitValue("/mainloop/recorder/", "isRunning", "true");
		StandIn.waitAbove(observer, "/mainloop/recorder/", "writtenDataSize", 100_000);
		onFx(() -> ((Button) record.lookup(".record-button")).fire());
		waitValue("/mainloop/recorder/", "isRunning", "false");
		// The recorder reports the path of the file it wrote, and that file must be larger than
		// 100,000 bytes.
		final String recording = value(observer, "/mainloop/recorder/", "file");
		assertTrue(new File(recording).length() > 100_000);

		ModuleAPIHelper.addModule("player", "dv_input_file");
		waitFor(() -> DvRuntime.getInstance().getCommunicationInstance().getConfigTree().existsNode("/mainloop/player/")
			&& DvRuntime.getInstance().getCommunicationInstance().getConfigTree().getNodeExisting("/mainloop/player/")
				.attributeExists("moduleLibrary", DvConfigTree.ValueType.STRING), "the player");
		DvRuntime.getInstance().getCommunicationInstance().getConfigTree().getNodeExisting("/mainloop/player/")
			.putString("file", recording);
		// Waits until the player's seek range reaches beyond 2, so that seeking to 2 is within
		// range.
		waitFor(() -> observer.getConfigTree().existsNode("/mainloop/player/")
			&& observer.getConfigTree().getNodeExisting("/mainloop/player/").attributeExists("seek", DvConfigTree.ValueType.LONG)
			&& (observer.getConfigTree().getNodeExisting("/mainloop/player/")
				.getAttributeRange("seek", DvConfigTree.ValueType.LONG).getMaxLong() > 2), "the file's span");

		// The options are drawn anew when seek comes back with its new range: take the new ones.
		Thread.sleep(500);
		settleFx();
		final BaseConfigOption play = waitOption("player", "play", BaseConfigOption.class);
		// The first press of play runs the player and the second pauses it. The slider then seeks
		// to 2, and stop ends playback.
		onFx(() -> ((Button) play.lookup(".play-button")).fire());
		waitValue("/mainloop/player/", "isRunning", "true");
		onFx(() -> ((Button) play.lookup(".play-button")).fire());
		waitValue("/mainloop/player/", "pause", "true");
		onFx(() -> ((javafx.scene.control.Slider) play.lookup(".slider")).setValue(2));
		waitValue("/mainloop/player/", "seek", "2");
		onFx(() -> ((Button) play.lookup(".stop-button")).fire());
		waitValue("/mainloop/player/", "isRunning", "false");
	}

	@Test
	void runtimeLogReachesTheConsoleAndTheTreeIsDumped() throws Exception {
		ModuleAPIHelper.addModule("logged", "dv_output_file");
		final LogView runtimeLog = (LogView) find("runtimeConsole").lookup("#logView");
		// The runtime's log line for the new module must reach the runtime console, tagged with
		// the module's name.
		waitFor(() -> runtimeLog.getItems().stream().anyMatch(e -> e.tag.equals("logged")
			&& e.message.contains("dv_output_file")), "the runtime's log line");

		final List<String> dumped = new java.util.concurrent.CopyOnWriteArrayList<>();
		// Collects every message logged under DvRuntime's logger, where the dumped tree is
		// expected to appear.
		Logger.getLogger(DvRuntime.class.getName()).addHandler(new Handler() {
			@Override
			public void publish(final LogRecord record) {
				dumped.add(record.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		});
		// The dump item is looked up by id in the fourth menu.
		onFx(() -> ((javafx.scene.control.MenuBar) find("menuBar")).getMenus().get(3).getItems().stream()
			.filter(i -> "dumpConfigTreeMenuItem".equals(i.getId())).findFirst().orElseThrow().fire());
		// The dump must include the node of the module added above.
		waitFor(() -> dumped.contains("NODE: /mainloop/logged/"), "the dumped tree");
	}
}
