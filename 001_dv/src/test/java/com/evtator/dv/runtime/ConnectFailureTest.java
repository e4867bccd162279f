package com.evtator.dv.runtime;

import static com.evtator.dv.StandIn.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtator.dv.FxTest;
import com.evtator.dv.StandIn;
import com.evtator.dv.gui.MainApp;
import com.evtator.dv.util.EnvConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.Button;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class ConnectFailureTest extends FxTest {
	@AfterAll
	static void stopRuntime() {
		// Ends every child process still running, so no runtime outlives these tests.
		ProcessHandle.current().descendants().forEach(ProcessHandle::destroy);
	}

	@Test
	void aRuntimeThatCannotStartEndsInFailureUntilRetried() throws Exception {
		// Starts from empty settings with local instances managed and a short connect wait.
		EnvConfig.clear();
		EnvConfig.put("system-runtime-executable", "/nonexistent/dv-runtime");
		EnvConfig.put("manage_local_instances", true);
		EnvConfig.put("connect_wait_time", 50);
		final Stage[] stage = new Stage[1];
		onFx(() -> {
			stage[0] = new Stage();
			new MainApp().start(stage[0]);
		});

		// No runtime to start: a failure at once, with no retry question.
		waitFor(() -> DvRuntime.getInstance().statusProperty().get() == DvRuntime.Status.FAIL, "the failure");
		onFx(() -> {
			assertFalse(dialog("Could not connect").isPresent());
			assertTrue(stage[0].getScene().lookup("#globalCrashOverlay").isVisible());
			assertTrue(stage[0].getScene().lookup("#globalCrashIndicator").isVisible());
		});

		// A runtime that ends at once: asked whether to retry, and Retry starts the installed one.
		EnvConfig.put("system-runtime-executable", "/bin/false");
		onFx(() -> ((Button) stage[0].getScene().lookup("#restartRuntimeButton")).fire());
		waitFor(() -> dialog("Could not connect").isPresent(), "the retry question");
		EnvConfig.put("system-runtime-executable", StandIn.EXECUTABLE);
		answer("Could not connect", "Retry");
		waitFor(() -> DvRuntime.getInstance().statusProperty().get() == DvRuntime.Status.CONNECTED, "the retried connection");
		// A connected runtime hides the crash overlay again.
		onFx(() -> assertTrue(!stage[0].getScene().lookup("#globalCrashOverlay").isVisible()));
	}

	@Test
	void aRuntimeProcessThatFailsOrIsClosedCompletesItsShutdown() throws Exception {
		// An executable whose interpreter is missing: the process cannot start.
		final Path broken = Files.createTempFile(Path.of("target"), "broken", "", PosixFilePermissions.asFileAttribute(
			PosixFilePermissions.fromString("rwx------")));
		// The script's first line names an interpreter that does not exist, so the process cannot
		// be started.
		Files.writeString(broken, "#!/nonexistent/interpreter\n");
		EnvConfig.put("system-runtime-executable", broken.toAbsolutePath().toString());
		final ManagedRuntime failed = new ManagedRuntime();
		failed.start();
		// A process that never started still completes the shutdown promise with -1.
		assertEquals(-1, failed.getShutdownPromise().get(10, TimeUnit.SECONDS));

		EnvConfig.put("system-runtime-executable", StandIn.EXECUTABLE);
		final ManagedRuntime closed = new ManagedRuntime();
		closed.start();
		waitFor(closed::isAlive, "the runtime process");
		// Closing a live runtime also completes the promise with -1; the process is then awaited
		// until it is no longer alive.
		closed.close();
		assertEquals(-1, closed.getShutdownPromise().get(10, TimeUnit.SECONDS));
		waitFor(() -> !closed.isAlive(), "the runtime to end");
	}
}
