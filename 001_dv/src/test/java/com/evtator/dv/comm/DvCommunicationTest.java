package com.evtator.dv.comm;

import static com.evtator.dv.StandIn.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtator.dv.StandIn;
import com.evtator.dv.comm.test.TestConnection;
import com.evtator.dv.config.DvConfigNodeImmuStruct;
import com.evtator.dv.util.Promise;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DvCommunicationTest {
	private static Process runtime;

	@BeforeAll
	static void startRuntime() throws Exception {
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
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		try {
			TestConnection.main(new String[0]);
		}
		finally {
			System.setOut(stdout);
		}
		final String printed = out.toString(StandardCharsets.UTF_8);
		assertTrue(printed.contains("Client ID is: "), printed);
		assertTrue(printed.contains("ATTR: /system/ | version, string | 1.6.2-standin"), printed);
		assertTrue(printed.contains("NODE: /mainloop/"), printed);
	}

	@Test
	void localChangesReachTheRuntimeOnceAndRemoteOnesAreNotSentBack() throws Exception {
		final DvCommunication writer = new DvCommunication(null);
		final DvCommunication reader = new DvCommunication(null);
		final DvCommunication watcher = new DvCommunication(null);
		final List<String> seen = new CopyOnWriteArrayList<>();
		watcher.getConfigTree().getNodeExisting("/mainloop/").addAttributeListener((n, event, key, type, value) -> {
			if (key.equals("_guiSupport")) {
				seen.add(event + " " + value);
			}
			return null;
		});

		writer.getConfigTree().getNodeExisting("/mainloop/").putString("_guiSupport", "deployed");
		waitFor(() -> "deployed".equals(reader.getConfigTree().getNodeExisting("/mainloop/").getString("_guiSupport")),
			"the change at the other client");
		Thread.sleep(300);
		assertEquals(List.of("MODIFIED deployed"), seen);

		writer.close();
		reader.close();
		watcher.close();
	}

	@Test
	void moduleRequestsCompleteOrFailAsTheRuntimeAnswers() throws Exception {
		final DvCommunication client = new DvCommunication(null);
		final DvConfigNodeImmuStruct mainloop = client.getConfigTree().getNodeExisting("/mainloop/");

		final Promise added = client.addModule("writer", "dv_output_file");
		final Promise unknown = client.addModule("other", "no_such_library");
		added.waitForCompletion(5000);
		unknown.waitForCompletion(5000);
		assertTrue(added.succeeded());
		assertTrue(unknown.failed());
		// The module's node and values arrived before the answer.
		assertEquals("dv_output_file", mainloop.getRelativeNodeExisting("writer/").getString("moduleLibrary"));

		final Promise removed = client.removeModule("writer");
		final Promise missing = client.removeModule("writer");
		removed.waitForCompletion(5000);
		missing.waitForCompletion(5000);
		assertTrue(removed.succeeded());
		assertTrue(missing.failed());
		assertTrue(mainloop.getChildNames().isEmpty());
		client.close();
	}
}
