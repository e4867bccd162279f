/*
 * Test helpers that launch the runtime executable and the web service script as child processes,
 * poll until each accepts connections, and open extra DvCommunication clients to read the
 * runtime's configuration tree. Every wait here goes through waitFor, which polls and fails the
 * test with an assertion after 20 seconds. startWeb also writes the service address into
 * EnvConfig, so it must run before the program reads those keys.
 */
package com.evtator.dv;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtator.dv.comm.DvCommunication;
import com.evtator.dv.config.DvConfigTree;
import com.evtator.dv.config.DvConfigTreeImmuStruct;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;

/**
 * The stand-in runtime of stubs/dv-runtime, started the way the program starts a runtime, and a
 * second client that reads what reached it.
 */
public final class StandIn {
	/**
	 * Resolved against the working directory of the test JVM, then made absolute.
	 */
	public static final String EXECUTABLE = Path.of("../stubs/dv-runtime/dv-runtime").toAbsolutePath().normalize()
		.toString();

	private StandIn() {
	}

	/**
	 * Binding port 0 lets the operating system choose an unused port; the socket closes before the
	 * number is returned.
	 */
	public static int freePort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return (socket.getLocalPort());
		}
	}

	public static Process start(final int port) throws Exception {
		final Process process = new ProcessBuilder(EXECUTABLE, "-i", "127.0.0.1", "-p", Integer.toString(port), "--console",
			"0").inheritIO().start();
		// The runtime counts as ready only once a complete DvCommunication client can connect; an
		// IOException, TimeoutException or RuntimeException from the attempt means "not yet".
		waitFor(() -> {
			try {
				observe(port).close();
				return (true);
			}
			catch (final IOException | TimeoutException | RuntimeException e) {
				return (false);
			}
		}, "the stand-in runtime to listen");
		return (process);
	}

	/**
	 * The web service stand-in of stubs/web, serving the folder; the program is pointed at it.
	 */
	public static Process startWeb(final Path folder) throws Exception {
		final int port = freePort();
		// Runs WebStandIn.java as a single-file source program, using the same java executable as
		// the test JVM, or "java" on the PATH when that is unknown.
		final Process process = new ProcessBuilder(ProcessHandle.current().info().command().orElse("java"),
			Path.of("../stubs/web/WebStandIn.java").toAbsolutePath().toString(), folder.toString(), Integer.toString(port))
			.inheritIO().start();
		waitFor(() -> {
			try (java.net.Socket socket = new java.net.Socket("127.0.0.1", port)) {
				return (true);
			}
			catch (final IOException e) {
				return (false);
			}
		}, "the web stand-in to listen");
		// Both the update address and the telemetry address point at this one local service.
		com.evtator.dv.util.EnvConfig.put("update_server_address", "http://127.0.0.1:" + port);
		com.evtator.dv.util.EnvConfig.put("telemetry_server_address", "http://127.0.0.1:" + port);
		return (process);
	}

	public static DvCommunication observe(final int port) throws IOException, TimeoutException {
		return (new DvCommunication("127.0.0.1", port, null));
	}

	public static String value(final DvCommunication observer, final String node, final String key) {
		final DvConfigTreeImmuStruct tree = observer.getConfigTree();
		// Returns null for a missing node or key, rather than throwing, so callers can poll before
		// the value exists.
		if (!tree.existsNode(node)) {
			return (null);
		}
		final DvConfigTree.ValueType type = tree.getNodeExisting(node).getAttributeType(key);
		return ((type == DvConfigTree.ValueType.UNKNOWN) ? null
			: tree.getNodeExisting(node).getAttribute(key, type).toString());
	}

	/**
	 * Waits until a LONG value of the runtime exceeds the bound.
	 */
	public static void waitAbove(final DvCommunication observer, final String node, final String key, final long bound)
		throws InterruptedException {
		// The null check comes first, so parseLong never sees a missing value.
		waitFor(() -> (value(observer, node, key) != null) && (Long.parseLong(value(observer, node, key)) > bound),
			node + key + " above " + bound);
	}

	public static void waitFor(final BooleanSupplier condition, final String what) throws InterruptedException {
		final long end = System.currentTimeMillis() + 20_000;
		while (!condition.getAsBoolean()) {
			// The deadline is checked only while the condition is false, so a condition that holds
			// at the last poll still passes.
			assertTrue(System.currentTimeMillis() < end, "Timed out waiting for " + what);
			Thread.sleep(50);
		}
	}
}
