package com.evtator.dv;

import static com.evtator.dv.StandIn.waitFor;

import com.evtator.dv.comm.DvCommunication;
import com.evtator.dv.gui.MainApp;
import com.evtator.dv.gui.controller.ProjectListController;
import com.evtator.dv.runtime.DvRuntime;
import com.evtator.dv.util.EnvConfig;

import javafx.stage.Stage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * Base of the tests of the program in managed mode: it starts the stand-in runtime itself and
 * deploys Visualize into it. A second client (the observer) reads what reached the runtime.
 */
public abstract class ManagedProgramTest extends FxTest {
	protected static Stage stage;
	protected static DvCommunication observer;

	@BeforeAll
	static void startProgram() throws Exception {
		// Starts from empty settings so values put by an earlier test class do not carry over.
		EnvConfig.clear();
		EnvConfig.put("system-runtime-executable", StandIn.EXECUTABLE);
		EnvConfig.put("manage_local_instances", true);
		onFx(() -> {
			stage = new Stage();
			new MainApp().start(stage);
		});
		// Being connected is not enough: deployment must have finished and its capture node must
		// have reached this client.
		waitFor(() -> (DvRuntime.getInstance().statusProperty().get() == DvRuntime.Status.CONNECTED)
			&& !ProjectListController.deployingProperty.get()
			&& DvRuntime.getInstance().getCommunicationInstance().getConfigTree().existsNode("/mainloop/_visualizer_capture___frames_0/"),
			"connecting and deploying Visualize");
		observer = StandIn.observe(DvRuntime.getInstance().getCredentials().port);
	}

	@AfterAll
	static void stopRuntime() {
		observer.close();
		// Ends every child process of the test JVM, including the runtime the program started.
		ProcessHandle.current().descendants().forEach(ProcessHandle::destroy);
	}
}
