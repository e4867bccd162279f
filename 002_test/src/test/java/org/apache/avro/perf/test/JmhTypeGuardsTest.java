/*
 * Loads every state type named under a jmh_generated path in src/main/java and builds one of each
 * with its public no-argument constructor. It then checks six static guard updaters on each: a
 * take from 0 to 1 succeeds, a second take while held fails, and a take after a reset to 0
 * succeeds again. The source root is a relative path, so the test must run from the module folder.
 */
package org.apache.avro.perf.test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

class JmhTypeGuardsTest {
	private static final String[] GUARDS = { "setupTrial", "tearTrial", "setupIteration", "tearIteration",
		"setupInvocation", "tearInvocation" };

	/** Every state type named by a chain link in the source tree, whichever links it holds itself. */
	private static List<String> stateTypes() throws IOException {
		final Path root = Path.of("src/main/java");
		try (Stream<Path> files = Files.walk(root)) {
			// For example basic/jmh_generated/FloatTest_jmhType_B2.java becomes
			// org.apache.avro.perf.test.basic.jmh_generated.FloatTest_jmhType, so a type and its
			// _B1 to _B3 files count once after distinct.
			return files.map(p -> root.relativize(p).toString())
				.filter(p -> p.contains("jmh_generated") && p.endsWith(".java"))
				.map(p -> p.replace('/', '.').replaceAll("\\.java$", "").replaceAll("_B[123]$", ""))
				.distinct().sorted().collect(Collectors.toList());
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	void everyStateTypeIsCreatedAndItsGuardsAreExclusive() throws Exception {
		final List<String> types = stateTypes();
		assertEquals(58, types.size());

		for (final String type : types) {
			final Class<?> cls = Class.forName(type);
			final Object state = cls.getConstructor().newInstance();

			for (final String guard : GUARDS) {
				final AtomicIntegerFieldUpdater<Object> updater = (AtomicIntegerFieldUpdater<Object>) cls
					.getField(guard + "MutexUpdater").get(null);
				assertTrue(updater.compareAndSet(state, 0, 1), type + " " + guard);
				assertFalse(updater.compareAndSet(state, 0, 1), type + " " + guard + " while held");
				updater.set(state, 0);
				assertTrue(updater.compareAndSet(state, 0, 1), type + " " + guard + " after release");
			}
		}
	}
}
