package com.evtator.dv;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

import org.junit.jupiter.api.BeforeAll;

/**
 * Base of the tests that need the JavaFX toolkit: starts it once and runs code on its thread.
 */
public abstract class FxTest {
	public interface FxCode {
		void run() throws Exception;
	}

	private static boolean started;

	/**
	 * Platform.startup may run only once per JVM, so the flag guards it for every test class
	 * sharing the JVM.
	 */
	@BeforeAll
	static synchronized void startToolkit() {
		if (!started) {
			started = true;
			// Keeps the toolkit up after the last window closes, since later tests still need it.
			Platform.setImplicitExit(false);
			final CompletableFuture<Void> running = new CompletableFuture<>();
			Platform.startup(() -> running.complete(null));
			// Returns only once the FX thread has run its first task.
			running.join();
		}
	}

	/**
	 * Lets the FX thread finish what is queued, layout and rendering included.
	 */
	protected static void settleFx() throws Exception {
		// Each round trip runs behind everything queued before it. Work queued by one pass is
		// drained by the next.
		for (int i = 0; i < 3; i++) {
			onFx(() -> {
			});
		}
	}

	/**
	 * An open dialog whose header or content text starts with the given text.
	 */
	protected static java.util.Optional<javafx.scene.control.DialogPane> dialog(final String text) {
		return (javafx.stage.Window.getWindows().stream()
			.filter(w -> (w.getScene() != null) && (w.getScene().getRoot() instanceof javafx.scene.control.DialogPane))
			.map(w -> (javafx.scene.control.DialogPane) w.getScene().getRoot())
			.filter(d -> String.valueOf(d.getHeaderText()).startsWith(text) || String.valueOf(d.getContentText()).startsWith(text))
			.findFirst());
	}

	/**
	 * Waits for the dialog and presses its button of that text.
	 */
	protected static void answer(final String text, final String button) throws Exception {
		StandIn.waitFor(() -> dialog(text).isPresent(), "the question " + text);
		onFx(() -> {
			final javafx.scene.control.DialogPane pane = dialog(text).orElseThrow();
			((javafx.scene.control.Button) pane.lookupButton(pane.getButtonTypes().stream()
				.filter(t -> t.getText().equals(button)).findFirst().orElseThrow())).fire();
		});
	}

	protected static <T> T onFxGet(final java.util.concurrent.Callable<T> code) throws Exception {
		final java.util.List<T> result = new java.util.ArrayList<>();
		// A list is used because the lambda cannot assign a local. Once onFx has returned, the
		// entry is there.
		onFx(() -> result.add(code.call()));
		return (result.get(0));
	}

	protected static void onFx(final FxCode code) throws Exception {
		final CompletableFuture<Void> done = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				code.run();
				done.complete(null);
			}
			catch (final Throwable e) {
				done.completeExceptionally(e);
			}
		});
		try {
			// Throws TimeoutException after 30 seconds instead of hanging the test.
			done.get(30, TimeUnit.SECONDS);
		}
		catch (final java.util.concurrent.ExecutionException e) {
			if (e.getCause() instanceof Exception) {
				throw (Exception) e.getCause();
			}
			// Errors such as failed assertions are not Exceptions, so they are rethrown as
			// AssertionError.
			throw new AssertionError(e.getCause());
		}
	}
}
