package com.evtator.dv.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtator.dv.FxTest;
import com.evtator.dv.gui.controller.AboutDialogController;
import com.evtator.dv.gui.controller.ConsentDialogController;
import com.evtator.dv.gui.view.LogView;
import com.evtator.dv.util.EnvConfig;
import com.evtator.dv.util.TelemetryManager;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The main window as MainApp builds it, with no runtime to connect to.
 */
class MainWindowTest extends FxTest {
	/**
	 * Written once in the setup on the FX side and read by every test; other tests may point it at
	 * their own window to reuse the helpers.
	 */
	static Stage stage;

	@BeforeAll
	static void openMainWindow() throws Exception {
		// Starting from an empty configuration keeps settings from earlier runs out of these
		// checks.
		EnvConfig.clear();
		EnvConfig.put("manage_local_instances", false);
		// Port 1 on localhost gives a connection target that nothing listens on.
		EnvConfig.put("default_credentials", new com.evtator.dv.model.ConnectionCredentials("127.0.0.1", 1));
		// The left bar as a user widened it before this start.
		EnvConfig.put("left_bar_split_position", 0.25);
		onFx(() -> {
			stage = new Stage();
			new MainApp().start(stage);
		});
		// Lets the work queued during start finish before any test looks at the scene.
		settleFx();
	}

	/**
	 * Fails the calling test with the id as its message when no node in the main scene carries
	 * that id.
	 */
	static Node find(final String id) {
		final Node node = stage.getScene().lookup("#" + id);
		assertNotNull(node, id);
		return (node);
	}

	/**
	 * Searches only the direct items of each top-level menu, in menu order, and returns the first
	 * item whose id matches; items inside submenus are not reached.
	 */
	static MenuItem menuItem(final String id) {
		for (final Menu menu : ((MenuBar) find("menuBar")).getMenus()) {
			for (final MenuItem item : menu.getItems()) {
				if (id.equals(item.getId())) {
					return (item);
				}
			}
		}
		throw new AssertionError(id);
	}

	/**
	 * Walks every open window and returns the scene root of the first one holding a node with that
	 * id, so a dialog is found by a node only it contains.
	 */
	static Parent window(final String nodeId) {
		for (final Window window : Window.getWindows()) {
			if ((window.getScene() != null) && (window.getScene().lookup("#" + nodeId) != null)) {
				return (window.getScene().getRoot());
			}
		}
		throw new AssertionError(nodeId);
	}

	@Test
	void everyViewIsIncludedWithItsController() throws Exception {
		onFx(() -> {
			for (final String id : new String[] { "projectList", "connectionStatusLabel", "visualizerContainer",
				"editorPane", "configContainer", "runtimeLogButton", "logView", "globalLoadingOverlay",
				"globalCrashOverlay" }) {
				find(id);
			}
			// Controllers ran: the built-in projects are listed, the connect menu holds its fixed items and
			// the status view shows where it connects.
			assertFalse(((javafx.scene.control.ListView<?>) find("projectList").lookup(".list-view")).getItems().isEmpty());
			// The second menu, the connect menu, is expected to hold exactly six items.
			assertEquals(6, ((Menu) ((MenuBar) find("menuBar")).getMenus().get(1)).getItems().size());
			assertEquals("127.0.0.1:1", ((Label) find("connectionCredentialsLabel")).getText());
		});
		// No runtime answers: the overlay waits for one the program does not manage.
		com.evtator.dv.StandIn.waitFor(() -> find("globalLoadingOverlay").isVisible(), "the connecting overlay");
		// Shows that the overlay waits for a runtime that is not managed here, rather than for one
		// the program started itself.
		onFx(() -> assertTrue(find("globalWaitingForRuntimeIndicator").isVisible()));
	}

	@Test
	void viewMenuHidesAndShowsThePanels() throws Exception {
		// The divider must come back at the stored 0.25, within half a percent, and the stored
		// value must still read the same.
		onFx(() -> assertEquals(0.25, ((SplitPane) find("mainSplitPane")).getDividerPositions()[0], 0.005));
		assertEquals(0.25, EnvConfig.get("left_bar_split_position", 0.0, Double.class), 0.005);

		// Each pair names a View menu check item and the panel it controls. Each item must start
		// selected, must hide its panel when cleared, and must show the panel again when set.
		for (final String[] pair : new String[][] { { "showLeftBarMenuItem", "leftBar" },
			{ "showConfigMenuItem", "configTree" }, { "showConsoleMenuItem", "consoleContainer" } }) {
			onFx(() -> {
				final CheckMenuItem item = (CheckMenuItem) menuItem(pair[0]);
				assertTrue(item.isSelected(), pair[0]);
				item.setSelected(false);
				assertFalse(find(pair[1]).isVisible(), pair[1]);
				item.setSelected(true);
				assertTrue(find(pair[1]).isVisible(), pair[1]);
			});
		}
	}

	@Test
	void consoleShowsProgramLogWithOrWithoutTimestampsAndClears() throws Exception {
		// The log button switches the console to the program's own log before the warning record
		// is pushed into it.
		onFx(() -> {
			((Button) find("uiLogButton")).fire();
			MainApp.pushLog.accept(new LogRecord(Level.WARNING, "disk almost full"));
		});
		settleFx();

		// A one-element array lets the lambda below pass the found text field back out.
		final TextField[] line = new TextField[1];
		final LogView clientLog = (LogView) find("clientConsole").lookup("#logView");
		// The line is drawn asynchronously, so the lookup is repeated until a selectable label
		// ending in the message exists; an exception from the FX call is rethrown unchecked
		// because the condition cannot throw checked ones.
		com.evtator.dv.StandIn.waitFor(() -> {
			try {
				onFx(() -> line[0] = (TextField) clientLog.lookupAll(".selectable-label").stream()
					.filter(n -> ((TextField) n).getText().endsWith("disk almost full")).findFirst().orElse(null));
			}
			catch (final Exception e) {
				throw new IllegalStateException(e);
			}
			return (line[0] != null);
		}, "the log line shown");
		// Without timestamps the line holds the bare message, and it must be the console's only
		// entry.
		onFx(() -> {
			assertEquals(1, clientLog.getItems().size());
			assertEquals("disk almost full", line[0].getText());
			((CheckBox) find("showTimestampsCheckbox")).setSelected(true);
		});
		settleFx();
		onFx(() -> {
			// With timestamps the message is prefixed by a time such as "14:03:27.512 ".
			assertTrue(line[0].getText().matches("\\d\\d:\\d\\d:\\d\\d\\.\\d\\d\\d disk almost full"), line[0].getText());
			((CheckBox) find("showTimestampsCheckbox")).setSelected(false);
			((Button) find("clearConsoleButton")).fire();
		});
		settleFx();
		// After the clear button the console must have no entries left.
		onFx(() -> assertTrue(((LogView) find("clientConsole").lookup("#logView")).getItems().isEmpty()));
	}

	@Test
	void aboutDialogShowsTheBuiltVersionAndTheLicence() throws Exception {
		final Properties version = new Properties();
		version.load(getClass().getResourceAsStream("/version.properties"));
		// The build must have recorded a commit hash of at least eight characters.
		assertTrue(version.getProperty("gitHash").length() >= 8);

		onFx(AboutDialogController::launchAboutDialog);
		onFx(() -> {
			final Parent about = window("versionLabel");
			// The version label must begin with the built version followed by a space.
			assertTrue(((Label) about.lookup("#versionLabel")).getText().startsWith(version.getProperty("version") + " "));
			assertTrue(((TextArea) about.lookup("#licenseTextArea")).getText().contains("Copyright"));
			about.getScene().getWindow().hide();
		});
	}

	@Test
	void converterWindowOpensFromTheToolsMenu() throws Exception {
		onFx(() -> menuItem("convertMenuItem").fire());
		onFx(() -> {
			final Parent converter = window("jobTableView");
			// A freshly opened converter window is idle, and its start button is disabled.
			assertEquals("Status: Idle", ((Label) converter.lookup("#converterStatusLabel")).getText());
			assertTrue(converter.lookup("#startButton").isDisabled());
			converter.getScene().getWindow().hide();
		});
	}

	@Test
	void consentDialogStoresTheAnswer() throws Exception {
		onFx(() -> {
			// Agreeing must store consent, which haveConsent then reports after the FX work is
			// done.
			ConsentDialogController.launchConsentDialog();
			((Button) window("agreeButton").lookup("#agreeButton")).fire();
		});
		assertTrue(TelemetryManager.haveConsent());

		onFx(() -> {
			ConsentDialogController.launchConsentDialog();
			final Parent consent = window("notAgreeButton");
			// When the dialog is reopened the refuse button is hidden, but fire() still acts on it
			// because a button's fire depends only on whether it is disabled.
			assertFalse(consent.lookup("#notAgreeButton").isVisible());
			((Button) consent.lookup("#moreInformationButton")).fire();
			// More information fills the text area, which must mention the UID.
			assertTrue(((TextArea) consent.lookup("#consentInformationTextArea")).getText().contains("UID"));
			((Button) consent.lookup("#notAgreeButton")).fire();
		});
		// Refusing must withdraw the consent stored just before.
		assertFalse(TelemetryManager.haveConsent());
	}
}
