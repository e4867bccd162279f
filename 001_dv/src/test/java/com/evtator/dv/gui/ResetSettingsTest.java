/*
 * Checks that resetting the settings from the menu deletes a stored setting and keeps the
 * telemetry UID. The reset also ends the managed runtime after the unsaved project is discarded.
 */
package com.evtator.dv.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evtator.dv.ManagedProgramTest;
import com.evtator.dv.StandIn;
import com.evtator.dv.util.EnvConfig;
import com.evtator.dv.util.TelemetryManager;

import javafx.application.Platform;

import org.junit.jupiter.api.Test;

class ResetSettingsTest extends ManagedProgramTest {
	@Test
	void resetClearsTheSettingsKeepsTheUidAndEndsTheManagedRuntime() throws Exception {
		final String uid = TelemetryManager.getUid();
		EnvConfig.put("window_width", 777.0);
		// Lets MainWindowTest's lookup helpers search this test's window.
		MainWindowTest.stage = stage;

		// Posted rather than run directly so that this thread can answer the save question.
		Platform.runLater(() -> MainWindowTest.menuItem("resetConfigMenuItem").fire());
		answer("Save as project?", "Discard");

		StandIn.waitFor(() -> ProcessHandle.current().descendants().noneMatch(ProcessHandle::isAlive), "the runtime ended");
		// The width set above is gone, so the default of -1.0 comes back.
		assertEquals(-1.0, EnvConfig.get("window_width", -1.0, Double.class));
		assertEquals(uid, TelemetryManager.getUid());
	}
}
