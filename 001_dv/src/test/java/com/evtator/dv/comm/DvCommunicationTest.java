/*
 * Tests DvCommunication against a running runtime process and against scripted ServerSocket peers.
 * They cover the tree dump printed by TestConnection, how local changes spread to other clients
 * without echoing, how module requests succeed or fail, how a create-on-modify push is applied,
 * and how a silent peer times out. The scripted peers frame their messages exactly as the runtime
 * does, with a 4-byte little-endian size before each ConfigActionData buffer.
 */
package com.evtator.dv.comm;

import static com.evtator.dv.StandIn.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtator.dv.StandIn;
import com.evtator.dv.comm.fbs.ConfigAction;
import com.evtator.dv.comm.fbs.ConfigActionData;
import com.evtator.dv.comm.fbs.ConfigAttributeEvents;
import com.evtator.dv.comm.test.TestConnection;
import com.evtator.dv.config.DvConfigNodeImmuStruct;
import com.evtator.dv.util.Promise;

import com.google.flatbuffers.FlatBufferBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DvCommunicationTest {
	private static Process runtime;

	@BeforeAll
	static void startRuntime() throws Exception {
		// The clients built with only a null argument, and TestConnection, name no port, so the
		// runtime is started on DEFAULT_PORT for them to reach.
		runtime = StandIn.start(DvCommunication.DEFAULT_PORT);
	}

	@AfterAll
	static void stopRuntime() {
		runtime.destroy();
	}

	@Test
	void connectionCheckPrintsTheTree() {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final PrintStream stdout = System.out;
		// stdout is captured here and restored in the finally block, so a failure inside main does
		// not leave later output redirected.
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		try {
			TestConnection.main(new String[0]);
		}
		finally {
			System.setOut(stdout);
		}
		final String printed = out.toString(StandardCharsets.UTF_8);
		assertTrue(printed.contains("Client ID is: "), printed);
		// The tree dump must include this exact line: path, key, type and value, separated by " |
		// ".
		assertTrue(printed.contains("ATTR: /system/ | version, string | 1.6.2-standin"), printed);
		assertTrue(printed.contains("NODE: /mainloop/"), printed);
	}

	@Test
	void localChangesReachTheRuntimeOnceAndRemoteOnesAreNotSentBack() throws Exception {
		final DvCommunication writer = new DvCommunication(null);
		final DvCommunication reader = new DvCommunication(null);
		final DvCommunication watcher = new DvCommunication(null);
		final List<String> seen = new CopyOnWriteArrayList<>();
		final List<String> seenByWriter = new CopyOnWriteArrayList<>();
		// The watcher observes as a third party; the writer records its own events so the test can
		// check that its change is not applied twice.
		record(watcher, seen);
		record(writer, seenByWriter);

		writer.getConfigTree().getNodeExisting("/mainloop/").putString("_guiSupport", "deployed");
		// Seeing the value at the reader proves that the runtime has spread the change.
		waitFor(() -> "deployed".equals(reader.getConfigTree().getNodeExisting("/mainloop/").getString("_guiSupport")),
			"the change at the other client");
		// This extra wait gives any duplicate or echoed events time to arrive, so the
		// single-element assertions below would catch them.
		Thread.sleep(300);
		assertEquals(List.of("MODIFIED deployed"), seen);
		// The writer's own echo is not applied again.
		assertEquals(List.of("MODIFIED deployed"), seenByWriter);

		writer.close();
		reader.close();
		watcher.close();
	}

	private static void record(final DvCommunication client, final List<String> seen) {
		// Records only events for _guiSupport, as "EVENT value", for example "MODIFIED deployed".
		client.getConfigTree().getNodeExisting("/mainloop/").addAttributeListener((n, event, key, type, value) -> {
			if (key.equals("_guiSupport")) {
				seen.add(event + " " + value);
			}
			return null;
		});
	}

	@Test
	void moduleRequestsCompleteOrFailAsTheRuntimeAnswers() throws Exception {
		final DvCommunication client = new DvCommunication(null);
		final DvConfigNodeImmuStruct mainloop = client.getConfigTree().getNodeExisting("/mainloop/");

		// Both requests are sent before either is awaited, so the two answers arrive while both
		// are outstanding.
		final Promise added = client.addModule("writer", "dv_output_file");
		final Promise unknown = client.addModule("other", "no_such_library");
		added.waitForCompletion(5000);
		unknown.waitForCompletion(5000);
		assertTrue(added.succeeded());
		assertTrue(unknown.failed());
		// The module's node and values arrived before the answer.
		assertEquals("dv_output_file", mainloop.getRelativeNodeExisting("writer/").getString("moduleLibrary"));

		final Promise removed = client.removeModule("writer");
		// The second removal of the same name is expected to fail, because the first one has
		// already removed the module.
		final Promise missing = client.removeModule("writer");
		removed.waitForCompletion(5000);
		missing.waitForCompletion(5000);
		assertTrue(removed.succeeded());
		assertTrue(missing.failed());
		// After the successful removal, /mainloop/ has no children left.
		assertTrue(mainloop.getChildNames().isEmpty());
		client.close();
	}

	/**
	 * One message framed as the runtime frames it: 4-byte little-endian size, then the buffer.
	 */
	private static void send(final OutputStream out, final int action, final int attrEvents, final String node,
		final String key, final String value) throws IOException {
		final FlatBufferBuilder builder = new FlatBufferBuilder(256);
		// Offset 0 stands for an absent string field in the flatbuffer.
		final int nodeFB = (node == null) ? 0 : builder.createString(node);
		final int keyFB = (key == null) ? 0 : builder.createString(key);
		final int valueFB = (value == null) ? 0 : builder.createString(value);
		// The size-prefixed finish writes the 4-byte little-endian length before the buffer, which
		// is the framing the client expects.
		ConfigActionData.finishSizePrefixedConfigActionDataBuffer(builder, ConfigActionData.createConfigActionData(
			builder, (byte) action, (byte) 0, (byte) attrEvents, 1, nodeFB, keyFB, (byte) 5, valueFB, 0, 0, 0));
		final ByteBuffer buffer = builder.dataBuffer();
		// Copies only the bytes from the data buffer's position to its limit, meaning the finished
		// message.
		final byte[] bytes = new byte[buffer.remaining()];
		buffer.get(bytes);
		out.write(bytes);
	}

	private static int receive(final InputStream in) throws IOException {
		// Reads one framed request and returns only its action; the script uses this to consume
		// each request before it answers.
		final int size = ByteBuffer.wrap(in.readNBytes(4)).order(ByteOrder.LITTLE_ENDIAN).getInt();
		return (ConfigActionData.getRootAsConfigActionData(ByteBuffer.wrap(in.readNBytes(size))).action());
	}

	@Test
	void anAttributeCreatedByAModifyPushTakesLaterChanges() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			final CompletableFuture<Socket> connection = CompletableFuture.supplyAsync(() -> {
				try {
					final Socket socket = server.accept();
					final InputStream in = socket.getInputStream();
					final OutputStream out = socket.getOutputStream();
					// Each of the client's first three requests is answered in turn: the client
					// ID, then push registration, then a dump that holds only /mainloop/.
					receive(in);
					send(out, ConfigAction.GET_CLIENT_ID, 0, null, null, null);
					receive(in);
					send(out, ConfigAction.ADD_PUSH_CLIENT, 0, null, null, null);
					receive(in);
					send(out, ConfigAction.DUMP_TREE_NODE, 0, "/mainloop/", null, null);
					send(out, ConfigAction.DUMP_TREE, 0, null, null, null);
					// Created through the create-on-modify event, then modified.
					send(out, ConfigAction.PUSH_MESSAGE_ATTR, ConfigAttributeEvents.ATTRIBUTE_MODIFIED_CREATE, "/mainloop/",
						"_guiSupport", "created");
					send(out, ConfigAction.PUSH_MESSAGE_ATTR, ConfigAttributeEvents.ATTRIBUTE_MODIFIED, "/mainloop/", "_guiSupport",
						"modified");
					return (socket);
				}
				catch (final IOException e) {
					throw new IllegalStateException(e);
				}
			});
			// The peer runs on another thread, so the constructor can complete its handshake
			// against the script above.
			final DvCommunication client = new DvCommunication("127.0.0.1", server.getLocalPort(), null);
			waitFor(() -> "modified".equals(StandIn.value(client, "/mainloop/", "_guiSupport")), "the modification");
			// Closing the peer's socket ends the connection once the pushed value has been seen.
			connection.get().close();
		}
	}

	@Test
	void aRuntimeThatNeverAnswersTimesOutAndIsDisconnected() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			final CompletableFuture<Boolean> closedByClient = CompletableFuture.supplyAsync(() -> {
				try (Socket socket = server.accept()) {
					// readAllBytes returns only once the client closes its end, so getting true
					// proves that the client disconnected; it never returns null.
					return (socket.getInputStream().readAllBytes() != null);
				}
				catch (final IOException e) {
					throw new IllegalStateException(e);
				}
			});
			// The preemptive 20-second bound turns a hang into a failure instead of blocking the
			// test run.
			assertTimeoutPreemptively(Duration.ofSeconds(20), () -> assertThrows(TimeoutException.class,
				() -> new DvCommunication("127.0.0.1", server.getLocalPort(), null)));
			assertTrue(closedByClient.get(5, TimeUnit.SECONDS));
		}
	}
}
