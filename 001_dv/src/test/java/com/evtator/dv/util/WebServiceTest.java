/*
 * Runs the program's update check and its telemetry against a web service started with
 * StandIn.startWeb over a temporary folder. The test writes version files into that folder and
 * reads posted telemetry back out of it. Setup before all tests writes the files and then starts
 * the service, and teardown ends the child processes. Both tests share the folder and the static
 * state of TelemetryManager, EnvConfig and VersionManager, so the telemetry test turns consent off
 * again before it ends.
 */
package com.evtator.dv.util;

import static com.evtator.dv.StandIn.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtator.dv.FxTest;
import com.evtator.dv.StandIn;
import com.evtator.dv.gui.MainApp;
import com.evtator.dv.gui.controller.AboutDialogController;
import com.evtator.dv.model.ConnectionCredentials;
import com.evtator.dv.model.Tracking;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Label;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The update check and telemetry against the web service stand-in.
 */
class WebServiceTest extends FxTest {
	/**
	 * Temporary folder the web service is started over; both tests read or rewrite files in it.
	 */
	private static Path folder;
	/**
	 * gitHash of the running build, from version.properties; it names one version file and is the
	 * latest hash expected once the running build is made newest.
	 */
	private static String runningHash;

	@BeforeAll
	static void startWebService() throws Exception {
		final Properties version = new Properties();
		version.load(WebServiceTest.class.getResourceAsStream("/version.properties"));
		runningHash = version.getProperty("gitHash");

		folder = Files.createTempDirectory("web");
		final Path master = Files.createDirectories(folder.resolve("versioning/master"));
		// versioning/master gets a timestamp file for each of two hashes, the running build's
		// earlier than the other's, and latest names the other hash with version 1.2.0; the update
		// dialog shows that as '1.2.0 (01234567', the version followed by the first eight
		// characters of the hash.
		Files.writeString(master.resolve(runningHash), "2026-01-01 10:00:00 +0000\n");
		Files.writeString(master.resolve("0123456789abcdef"), "2026-06-01 10:00:00 +0000\n");
		Files.writeString(master.resolve("latest"), "0123456789abcdef\n1.2.0\n");

		EnvConfig.clear();
		StandIn.startWeb(folder);
	}

	@AfterAll
	static void stopWebService() {
		// Ends every process descended from this JVM, including any that startWeb began.
		ProcessHandle.current().descendants().forEach(ProcessHandle::destroy);
	}

	private static Path telemetry() {
		return (folder.resolve("telemetry.jsonl"));
	}

	@Test
	void telemetryIsSentOnlyWithConsent() throws Exception {
		TelemetryManager.setConsent(false);
		TelemetryManager.track(new Tracking.ApplicationStartTrackingItem(1, 1, 0, 0, 1, 1));
		// A fixed wait: no file after one second is taken to mean no post was made.
		Thread.sleep(1000);
		assertTrue(Files.notExists(telemetry()));

		TelemetryManager.setConsent(true);
		TelemetryManager.track(new Tracking.ApplicationStartTrackingItem(2, 2, 0, 0, 2, 2));
		// The post can land after track returns, so the test polls for the file rather than
		// reading it at once.
		waitFor(() -> Files.exists(telemetry()), "the telemetry post");
		final String posted = Files.readString(telemetry());
		assertTrue(posted.contains("APPLICATION_START") && posted.contains(TelemetryManager.getUid()), posted);
		// Consent is static state, so it is turned off again for any test that runs after this
		// one.
		TelemetryManager.setConsent(false);
	}

	@Test
	void updatesAreFoundAtStartAndFromTheAboutDialog() throws Exception {
		EnvConfig.put("manage_local_instances", false);
		EnvConfig.put("default_credentials", new ConnectionCredentials("127.0.0.1", 1));
		EnvConfig.put("telemetry_last_consent_version", runningHash);
		onFx(() -> new MainApp().start(new Stage()));

		// The silent check at start finds the newer version.
		waitFor(() -> Window.getWindows().stream().anyMatch(w -> (w.getScene().getRoot() instanceof DialogPane)
			&& "There is an update available".equals(((DialogPane) w.getScene().getRoot()).getHeaderText())),
			"the update dialog");
		// Takes the first window whose root is a DialogPane, which is the update dialog waited for
		// above as long as no other dialog is open; hiding it keeps it out of the later window
		// searches.
		onFx(() -> {
			final DialogPane update = (DialogPane) Window.getWindows().stream()
				.filter(w -> w.getScene().getRoot() instanceof DialogPane).findFirst().orElseThrow().getScene().getRoot();
			assertTrue(update.getContentText().contains("1.2.0 (01234567"), update.getContentText());
			update.getScene().getWindow().hide();
		});

		onFx(AboutDialogController::launchAboutDialog);
		// The About dialog is found by the button it holds, not by its title.
		final javafx.scene.Parent about = Window.getWindows().stream()
			.filter(w -> w.getScene().lookup("#checkForUpdatesButton") != null).findFirst().orElseThrow().getScene().getRoot();
		onFx(() -> ((Button) about.lookup("#checkForUpdatesButton")).fire());
		waitFor(() -> "Update available".equals(((Label) about.lookup("#updateStatusLabel")).getText()), "update found");

		// latest now names the running build as newest with version 1.0.0, so the next check finds
		// no update and VersionManager keeps the running hash as latest.
		Files.writeString(folder.resolve("versioning/master/latest"), runningHash + "\n1.0.0\n");
		onFx(() -> ((Button) about.lookup("#checkForUpdatesButton")).fire());
		waitFor(() -> "Running the newest version".equals(((Label) about.lookup("#updateStatusLabel")).getText()),
			"no update found");
		assertEquals(runningHash, VersionManager.getInstance().getLatestVersionHash());

		// A later check that fails says so rather than repeating the earlier answer.
		Files.writeString(folder.resolve("versioning/master/latest"), runningHash + "\n");
		// latest now holds only the hash line and no version line, which the test expects the
		// check to fail on.
		onFx(() -> ((Button) about.lookup("#checkForUpdatesButton")).fire());
		waitFor(() -> "Could not check for updates".equals(((Label) about.lookup("#updateStatusLabel")).getText()),
			"the failed check");
	}
}
