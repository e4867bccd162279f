package com.evtator.dv.runtime;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtator.dv.FxTest;
import com.evtator.dv.StandIn;
import com.evtator.dv.util.EnvConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The converter: a runtime of its own, started with the converter's config, turns a file into one
 * in the output folder under the name asked for.
 */
class ConverterTest extends FxTest {
	@BeforeAll
	static void installRuntime() {
		EnvConfig.clear();
		EnvConfig.put("system-runtime-executable", StandIn.EXECUTABLE);
	}

	@Test
	void aFileIsConvertedIntoTheOutputFolder() throws Exception {
		final Path folder = Files.createTempDirectory("convert");
		// Seed 7 makes the 300,000 bytes the same on every run.
		final byte[] content = new byte[300_000];
		new Random(7).nextBytes(content);
		final Path input = Files.write(folder.resolve("old.aedat"), content);
		final Path output = Files.createDirectory(folder.resolve("out")).resolve("old.aedat4");
		final List<Throwable> failures = new CopyOnWriteArrayList<>();

		// Failures arrive through the callback into a thread-safe list, so they can be read here
		// whatever thread reports them.
		ConverterRuntime.getInstance().convert(input.toString(), output.toString(), failures::add);

		assertEquals(List.of(), failures);
		assertArrayEquals(content, Files.readAllBytes(output));
		assertEquals(content.length, ConverterRuntime.getInstance().getLastRunInSize());
		assertEquals(content.length, ConverterRuntime.getInstance().getLastRunOutSize());
		// The output folder must hold only the requested file name and no temporary or extra
		// files.
		assertEquals(List.of(output.getFileName()), Files.list(output.getParent()).map(Path::getFileName).toList());
	}

	@Test
	void aMissingFileFailsWithItsName() throws Exception {
		final List<Throwable> failures = new CopyOnWriteArrayList<>();
		ConverterRuntime.getInstance().convert("/nonexistent/old.aedat", "/tmp/old.aedat4", failures::add);

		// A missing input yields one failure whose message names the path and says the file does
		// not exist.
		assertEquals(1, failures.size());
		assertTrue(failures.get(0).getMessage().contains("/nonexistent/old.aedat\". File does not exist."),
			failures.get(0).getMessage());
	}
}
