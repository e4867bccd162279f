package com.evtator.dv.gui;

import static com.evtator.dv.StandIn.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evtator.dv.ManagedProgramTest;
import com.evtator.dv.util.EnvConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;

import javafx.application.Platform;
import javafx.scene.control.MenuBar;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

/**
 * The camera firmware update: the updater is looked for, asked for when missing, confirmed, the
 * managed runtime stopped, the updater started and the program quits.
 */
class FirmwareUpdateTest extends ManagedProgramTest {
	@Test
	void theUpdaterIsFoundConfirmedAndStartedInsteadOfTheRuntime() throws Exception {
		// The updater as installed here: the stand-in, behind a wrapper that notes it ran.
		final Path marker = Files.createTempFile("flashy", ".ran");
		// The marker is deleted right after it is named, so its later existence can only come from
		// the wrapper having run.
		Files.delete(marker);
		final Path updater = Files.createTempFile("flashy", "");
		Files.writeString(updater, "#!/bin/sh\ntouch " + marker + "\nexec "
			+ Path.of("../stubs/flashy/flashy").toAbsolutePath().normalize() + "\n");
		// Owner-only read, write and execute, which is enough for the program to run the wrapper.
		Files.setPosixFilePermissions(updater, PosixFilePermissions.fromString("rwx------"));
		// A path that cannot exist makes the program ask where the updater is.
		EnvConfig.put("flashy_executable_location", "/nonexistent/flashy");
		// Before the update exactly one live child process, the managed runtime, is expected.
		final long runtimes = ProcessHandle.current().descendants().filter(ProcessHandle::isAlive).count();
		assertEquals(1, runtimes);

		// Fired through Platform.runLater so that this thread stays free to answer the dialogs
		// that follow; the update item is looked up by id in the fourth menu.
		Platform.runLater(() -> ((MenuBar) stage.getScene().lookup("#menuBar")).getMenus().get(3).getItems().stream()
			.filter(i -> "updateCameraMenuItem".equals(i.getId())).findFirst().orElseThrow().fire());
		final String pathQuestion = "Please provide the path where to find the flashy executable.";
		waitFor(() -> dialog(pathQuestion).isPresent(), "the path question");
		onFx(() -> ((TextField) dialog(pathQuestion).orElseThrow().lookup(".text-field")).setText(updater.toString()));
		answer(pathQuestion, "OK");
		answer("Starting firmware update utility..", "OK");
		answer("Save as project?", "Discard");

		waitFor(() -> Files.exists(marker), "the updater started");
		// The answered path must have been written back as the configured updater location.
		assertEquals(updater.toString(), EnvConfig.get("flashy_executable_location", "", String.class));
		waitFor(() -> ProcessHandle.current().descendants().noneMatch(p -> p.info().commandLine().orElse("")
			.contains("DvRuntimeStandIn")), "the managed runtime stopped");
	}
}
