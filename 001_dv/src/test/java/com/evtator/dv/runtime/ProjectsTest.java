package com.evtator.dv.runtime;

import static com.evtator.dv.StandIn.value;
import static com.evtator.dv.StandIn.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtator.dv.FxTest;
import com.evtator.dv.StandIn;
import com.evtator.dv.comm.DvCommunication;
import com.evtator.dv.config.TreeDifference;
import com.evtator.dv.gui.MainApp;
import com.evtator.dv.gui.controller.ProjectListController;
import com.evtator.dv.model.ConnectionCredentials;
import com.evtator.dv.model.Project;
import com.evtator.dv.model.ProjectsStore;
import com.evtator.dv.util.EnvConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Projects against a stand-in runtime the program did not start: a project file opened, switched to and from with the save
 * question and the review of changes, saved, selected again on reconnect and removed from the list.
 */
class ProjectsTest extends FxTest {
	private static Stage stage;
	private static DvCommunication observer;

	@BeforeAll
	static void startProgram() throws Exception {
		// The runtime is started before the program, so the program finds it already running and
		// treats it as one it did not start.
		final int port = StandIn.freePort();
		StandIn.start(port);
		EnvConfig.clear();
		// With local instances unmanaged, the program connects to default_credentials instead of
		// launching a runtime of its own.
		EnvConfig.put("manage_local_instances", false);
		EnvConfig.put("default_credentials", new ConnectionCredentials("127.0.0.1", port));
		onFx(() -> {
			stage = new Stage();
			new MainApp().start(stage);
		});
		waitDeployed("capture");
		// A second connection of the test's own, which reads the runtime's tree independently of
		// the program's copy of it.
		observer = StandIn.observe(DvRuntime.getInstance().getCredentials().port);
	}

	@AfterAll
	static void stopRuntime() {
		observer.close();
		// Destroys every child process, including the runtime from StandIn.start, so none outlives
		// the tests.
		ProcessHandle.current().descendants().forEach(ProcessHandle::destroy);
	}

	private static void waitDeployed(final String module) throws Exception {
		// A module node alone could show up while a deployment is still in progress, so all three
		// conditions must hold together.
		waitFor(() -> (DvRuntime.getInstance().statusProperty().get() == DvRuntime.Status.CONNECTED)
			&& !ProjectListController.deployingProperty.get()
			&& DvRuntime.getInstance().getCommunicationInstance().getConfigTree().existsNode("/mainloop/" + module + "/"),
			"the deployed " + module);
	}

	@SuppressWarnings("unchecked")
	private static ListView<Project> projectList() {
		// The list view sits inside the node carrying the projectList id, not on that node itself.
		return ((ListView<Project>) stage.getScene().lookup("#projectList").lookup(".list-view"));
	}

	@Test
	void aProjectIsOpenedSwitchedSavedReselectedAndRemoved() throws Exception {
		// A project file: a camera with a recorder, as a user would have saved it.
		final Path file = Files.createTempFile("project", ".xml");
		// Both the quoted module name and connection strings such as capture[...] are renamed, so
		// this project differs from the one already deployed, which is why capture must vanish
		// below.
		Files.writeString(file, new String(getClass().getResourceAsStream("/com/evtator/dv/runtime/Record.xml")
			.readAllBytes()).replace("\"capture\"", "\"camera\"").replace("capture[", "camera["));
		final Project project = new Project(file.toString());

		// Open it (what the open dialog does with the chosen file), then switch to it.
		onFx(() -> ProjectsStore.addProject(project));
		// The switch shows a question that waits for an answer, so it is posted without waiting
		// and answered from this thread.
		Platform.runLater(() -> projectList().getSelectionModel().select(project));
		answer("Save as project?", "Discard");
		waitDeployed("camera");
		assertFalse(observer.getConfigTree().existsNode("/mainloop/capture/"));
		// The project's hash in /mainloop/ _guiSupport is what lets a reconnect find the deployed
		// project again, as checked further down.
		waitFor(() -> value(observer, "/mainloop/", "_guiSupport").contains(project.getProjectHash()), "its hash deployed");

		// Change it in the runtime, then switch away: the changes are reviewed and saved.
		DvRuntime.getInstance().getCommunicationInstance().getConfigTree().getNodeExisting("/mainloop/camera/")
			.putDouble("speed", 3.0);
		waitFor(() -> "3.0".equals(value(observer, "/mainloop/camera/", "speed")), "the change");
		// The saved file is the left tree and the running mainloop the right one, so speed, set
		// only in the runtime, is missing on the left. GUI-support entries are filtered out.
		final List<String> differences = TreeDifference.compareTrees(project.loadXMLToString(),
			DvRuntime.getInstance().getCommunicationInstance().exportMainloop()).stream()
			.filter(d -> !d.isGuiSupport).map(d -> d.differenceType + " " + d.attributeName).collect(Collectors.toList());
		assertTrue(differences.contains("ATTRIBUTE_MISSING_LEFT speed"), differences.toString());

		final Project visualize = ProjectsStore.lastUsedProjects.stream().filter(Project::isBuiltIn)
			.filter(p -> p.getName().contains("Visualize")).findFirst().orElseThrow();
		Platform.runLater(() -> projectList().getSelectionModel().select(visualize));
		answer("The following changes were made to project", "Save");
		answer("Project saved successfully", "OK");
		waitDeployed("capture");
		assertTrue(Files.readString(file).contains("key=\"speed\" type=\"double\" value=\"3.0\""));

		// Back to the saved project: it deploys with the saved value.
		Platform.runLater(() -> projectList().getSelectionModel().select(project));
		answer("Save as project?", "Discard");
		waitDeployed("camera");
		waitFor(() -> "3.0".equals(value(observer, "/mainloop/camera/", "speed")), "the saved value deployed");

		// On connecting again, the deployed project is selected again.
		onFx(() -> projectList().getSelectionModel().clearSelection());
		onFx(() -> DvRuntime.getInstance().connectDefaultCredentials());
		// The selection was cleared just before, so only the reconnect, matching the deployed
		// hash, can select the project again.
		waitFor(() -> project.equals(projectList().getSelectionModel().getSelectedItem()), "the project selected again");

		onFx(() -> ProjectsStore.removeProject(project));
		assertFalse(ProjectsStore.lastUsedProjects.contains(project));
		// Removing a user project leaves all three built-in projects in the list.
		assertEquals(3, ProjectsStore.lastUsedProjects.stream().filter(Project::isBuiltIn).count());
		// The cell that showed it keeps no menu to remove it with.
		waitFor(() -> {
			try {
				return (onFxGet(() -> projectList().lookupAll(".list-cell").stream().map(c -> (ListCell<?>) c)
					.filter(c -> (c.getItem() == null) || ((Project) c.getItem()).isBuiltIn())
					.allMatch(c -> c.getContextMenu() == null)));
			}
			catch (final Exception e) {
				throw new IllegalStateException(e);
			}
		}, "no stale remove menu");
	}
}
