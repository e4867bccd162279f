package com.evtator.dv.runtime;

import static com.evtator.dv.StandIn.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtator.dv.FxTest;
import com.evtator.dv.StandIn;
import com.evtator.dv.comm.DvCommunication;
import com.evtator.dv.gui.MainApp;
import com.evtator.dv.model.ConnectionCredentials;
import com.evtator.dv.model.ConnectionCredentialsStore;
import com.evtator.dv.util.EnvConfig;

import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The program with runtimes it did not start: the Runtime menu, shutting such a runtime down and
 * quitting with the shutdown question.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class UnmanagedRuntimeTest extends FxTest {
	private static Stage stage;
	private static int port;
	private static Process runtime;

	@BeforeAll
	static void startProgram() throws Exception {
		port = StandIn.freePort();
		// Started before the window so that the first automatic connection finds a runtime
		// listening.
		runtime = StandIn.start(port);
		EnvConfig.clear();
		EnvConfig.put("system-runtime-executable", StandIn.EXECUTABLE);
		EnvConfig.put("manage_local_instances", false);
		EnvConfig.put("default_credentials", new ConnectionCredentials("127.0.0.1", port));
		onFx(() -> {
			stage = new Stage();
			new MainApp().start(stage);
		});
		waitConnectedTo(port);
	}

	@AfterAll
	static void stopRuntimes() {
		ProcessHandle.current().descendants().forEach(ProcessHandle::destroy);
	}

	private static void waitConnectedTo(final int expected) throws Exception {
		// Both checks are needed: the status alone can still read CONNECTED from a connection to
		// another port.
		waitFor(() -> (DvRuntime.getInstance().statusProperty().get() == DvRuntime.Status.CONNECTED)
			&& (DvRuntime.getInstance().getCredentials().port == expected), "a connection to port " + expected);
	}

	/**
	 * Waits for a connection made after the given one: until the new one is made, the status still
	 * shows the old connection while the credentials already name the new port.
	 */
	private static void waitReconnectedTo(final int expected, final DvCommunication previous) throws Exception {
		// Compares instances by identity, so it waits for the communication object to be replaced
		// before checking status and port.
		waitFor(() -> (DvRuntime.getInstance().getCommunicationInstance() != null)
			&& (DvRuntime.getInstance().getCommunicationInstance() != previous), "a new connection");
		waitConnectedTo(expected);
	}

	private static Node find(final String id) {
		return (stage.getScene().lookup("#" + id));
	}

	private static Menu runtimeMenu() {
		// Takes the Runtime menu as the second menu of the bar, index 1.
		return (((MenuBar) find("menuBar")).getMenus().get(1));
	}

	private static MenuItem item(final String id) {
		// Matches items by their id; a missing item fails the test through orElseThrow.
		return (runtimeMenu().getItems().stream().filter(i -> id.equals(i.getId())).findFirst().orElseThrow());
	}

	@Test
	@Order(1)
	void managedModeIsSwitchedOnAndOff() throws Exception {
		onFx(() -> assertEquals("Managed by user", ((Label) find("managedLabel")).getText()));

		onFx(() -> ((CheckMenuItem) item("manageLocalRuntimeInstancesItem")).setSelected(true));
		waitFor(() -> (DvRuntime.getInstance().statusProperty().get() == DvRuntime.Status.CONNECTED)
			&& (DvRuntime.getInstance().getCredentials().port != port), "a managed runtime");
		onFx(() -> {
			assertEquals("Managed by DV", ((Label) find("managedLabel")).getText());
			assertTrue(item("connectOtherItem").isDisable());
		});

		// Posted with runLater instead of onFx so the test thread stays free to answer the save
		// question that switching off raises.
		Platform.runLater(() -> ((CheckMenuItem) item("manageLocalRuntimeInstancesItem")).setSelected(false));
		answer("Save as project?", "Discard");
		waitConnectedTo(port);
		assertEquals(1, ProcessHandle.current().descendants().filter(ProcessHandle::isAlive).count());
	}

	@Test
	@Order(2)
	void connectToOtherAddsToTheHistoryUntilCleared() throws Exception {
		final int otherPort = StandIn.freePort();
		final Process other = StandIn.start(otherPort);

		Platform.runLater(() -> item("connectOtherItem").fire());
		waitFor(() -> dialog("Connect to remote DV runtime").isPresent(), "the connect dialog");
		onFx(() -> {
			final DialogPane pane = dialog("Connect to remote DV runtime").orElseThrow();
			// The fields come in lookup order: the first takes the host, the second the port.
			final Object[] fields = pane.lookupAll(".text-field").toArray();
			((TextField) fields[0]).setText("127.0.0.1");
			((TextField) fields[1]).setText(Integer.toString(otherPort));
		});
		// Kept so that waitReconnectedTo can tell the new connection from this one.
		final DvCommunication local = DvRuntime.getInstance().getCommunicationInstance();
		answer("Connect to remote DV runtime", "Connect");
		waitReconnectedTo(otherPort, local);
		assertEquals(new ConnectionCredentials("127.0.0.1", otherPort), ConnectionCredentialsStore.lastUsedCredentials.get(0));
		onFx(() -> {
			// The newest history entry sits at index 6; after clearing, six items remain, so
			// indices 0 to 5 hold the fixed items.
			assertEquals("127.0.0.1:" + otherPort, runtimeMenu().getItems().get(6).getText());
			assertFalse(item("clearHistoryItem").isDisable());
		});

		// Shut down the runtime the program did not start.
		Platform.runLater(() -> ((Button) find("shutdownRuntimeButton")).fire());
		answer("Save as project?", "Discard");
		assertTrue(other.waitFor(10, TimeUnit.SECONDS));

		// Back to localhost through the menu, then clear the history.
		final DvCommunication remote = DvRuntime.getInstance().getCommunicationInstance();
		onFx(() -> item("connectLocalhostItem").fire());
		waitReconnectedTo(port, remote);
		onFx(() -> {
			item("clearHistoryItem").fire();
			assertEquals(6, runtimeMenu().getItems().size());
		});
		// The stored history is read back as an empty array; the one-element array is only the
		// default when nothing is stored.
		assertEquals(0, EnvConfig.get("credentials_history", new ConnectionCredentials[1], ConnectionCredentials[].class).length);
	}

	@Test
	@Order(3)
	void quittingAsksWhetherToShutTheRuntimeDown() throws Exception {
		// As a person would, quit once the connection has settled.
		waitConnectedTo(port);
		// The second wait after the pause requires the connection to still hold after a second.
		Thread.sleep(1000);
		waitConnectedTo(port);
		// A marker width; closing the window stores its real width, so the final assertion sees a
		// different value.
		EnvConfig.put("window_width", 1.0);
		Platform.runLater(() -> stage.fireEvent(new javafx.stage.WindowEvent(stage, javafx.stage.WindowEvent.WINDOW_CLOSE_REQUEST)));
		answer("Shutdown runtime?", "Shutdown");
		answer("Save as project?", "Discard");

		assertTrue(runtime.waitFor(10, TimeUnit.SECONDS));
		assertNotEquals(1.0, EnvConfig.get("window_width", 1.0, Double.class));
	}
}
