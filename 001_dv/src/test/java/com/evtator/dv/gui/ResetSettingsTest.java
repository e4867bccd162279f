package com.evtator.dv.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evtator.dv.FxTest;
import com.evtator.dv.util.EnvConfig;
import com.evtator.dv.util.TelemetryManager;

import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

class ResetSettingsTest extends FxTest {
	@Test
	void resetClearsTheSettingsButKeepsTheUid() throws Exception {
		EnvConfig.put("manage_local_instances", false);
		EnvConfig.put("default_credentials", new com.evtator.dv.model.ConnectionCredentials("127.0.0.1", 1));
		final String uid = TelemetryManager.getUid();
		onFx(() -> {
			final Stage stage = new Stage();
			new MainApp().start(stage);
			MainWindowTest.stage = stage;
		});
		EnvConfig.put("window_width", 777.0);

		onFx(() -> MainWindowTest.menuItem("resetConfigMenuItem").fire());

		assertEquals(-1.0, EnvConfig.get("window_width", -1.0, Double.class));
		assertEquals(uid, TelemetryManager.getUid());
	}
}
