package com.evtator.dv.runtime;

import static com.evtator.dv.StandIn.waitFor;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtator.dv.FxTest;
import com.evtator.dv.StandIn;
import com.evtator.dv.gui.MainApp;
import com.evtator.dv.util.EnvConfig;

import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class ConnectFailureTest extends FxTest {
	@AfterAll
	static void stopRuntime() {
		ProcessHandle.current().descendants().forEach(ProcessHandle::destroy);
	}

	@Test
	void aRuntimeThatCannotStartEndsInFailureUntilRetried() throws Exception {
		EnvConfig.clear();
		EnvConfig.put("system-runtime-executable", "/nonexistent/dv-runtime");
		EnvConfig.put("manage_local_instances", true);
		EnvConfig.put("connect_wait_time", 50);
		final Stage[] stage = new Stage[1];
		onFx(() -> {
			stage[0] = new Stage();
			new MainApp().start(stage[0]);
		});

		// Asked whether to retry: cancel.
		waitFor(() -> DvRuntime.getInstance().statusProperty().get() == DvRuntime.Status.AWAITING_USER_DECISION,
			"the retry question");
		waitFor(() -> Window.getWindows().stream().anyMatch(w -> w.getScene().getRoot() instanceof DialogPane),
			"the retry dialog");
		onFx(() -> {
			final DialogPane pane = (DialogPane) Window.getWindows().stream()
				.filter(w -> w.getScene().getRoot() instanceof DialogPane).findFirst().orElseThrow().getScene().getRoot();
			((Button) pane.lookupButton(pane.getButtonTypes().stream().filter(t -> t.getText().equals("Cancel"))
				.findFirst().orElseThrow())).fire();
		});
		waitFor(() -> DvRuntime.getInstance().statusProperty().get() == DvRuntime.Status.FAIL, "the failure");
		onFx(() -> {
			assertTrue(stage[0].getScene().lookup("#globalCrashOverlay").isVisible());
			assertTrue(stage[0].getScene().lookup("#globalCrashIndicator").isVisible());
		});

		// With the runtime installed, Retry connects.
		EnvConfig.put("system-runtime-executable", StandIn.EXECUTABLE);
		onFx(() -> ((Button) stage[0].getScene().lookup("#restartRuntimeButton")).fire());
		waitFor(() -> DvRuntime.getInstance().statusProperty().get() == DvRuntime.Status.CONNECTED, "the retried connection");
		onFx(() -> assertTrue(!stage[0].getScene().lookup("#globalCrashOverlay").isVisible()));
	}
}
