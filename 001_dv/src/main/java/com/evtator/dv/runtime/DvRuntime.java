/*
 * Manages the application's single connection to a DV runtime and, in managed mode, first launches
 * a local runtime process through ManagedRuntime. Connecting is a state machine: each call to
 * startConnectStateMachineStep makes one transition on AsyncService, and its follow-up callback
 * queues the next step until the status is CONNECTED or FAIL. The volatile status field is the
 * working state; statusProperty is an FX-thread copy of it, updated through Platform.runLater for
 * UI binding. connectTo and reconnect reset the machine to IDLE and restart it, while the shutdown
 * methods and askUserForShutdown tear down a managed process or ask an unmanaged runtime to stop
 * when the application exits.
 */
package com.evtator.dv.runtime;

import com.evtator.dv.comm.DvCommunication;
import com.evtator.dv.config.DvConfigNodeImmuStruct;
import com.evtator.dv.config.DvConfigTree;
import com.evtator.dv.gui.controller.ProjectListController;
import com.evtator.dv.gui.view.StyledAlert;
import com.evtator.dv.model.ConnectionCredentials;
import com.evtator.dv.model.Tracking;
import com.evtator.dv.util.AsyncService;
import com.evtator.dv.util.EnvConfig;
import com.evtator.dv.util.TelemetryManager;
import com.evtator.dv.util.ThreadUtil;

import java.io.IOException;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeoutException;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.paint.Paint;

public class DvRuntime {
    private static final Logger log = Logger.getLogger(DvRuntime.class.getName());

    /**
     * Read from EnvConfig key "default_credentials", falling back to DvCommunication's default
     * address and port; in managed mode the START_LOCAL_INSTANCE step replaces these with the
     * spawned runtime's local port.
     */
    private static final ConnectionCredentials DEFAULT_CREDENTIALS =
            EnvConfig.get("default_credentials", new ConnectionCredentials(DvCommunication.DEFAULT_IP, DvCommunication.DEFAULT_PORT), ConnectionCredentials.class);

    /**
     * Number of socket attempts connectImpl makes within a single CONNECT step, default 5.
     */
    private static final int CONNECT_RETRIES = EnvConfig.get("connect_retries", 5, Integer.class);

    /**
     * Created eagerly; the constructor is private, so getInstance is the only way to reach it.
     */
    private static final DvRuntime instance = new DvRuntime();

    /**
     * When non-null, both shutdown methods ask this controller to offer a project switch before
     * the runtime goes away.
     */
    private ProjectListController projectListLink = null;

    public static DvRuntime getInstance() {
        return instance;
    }

    // Internal states
    public enum Status {
        IDLE,
        /**
         * Entered from IDLE in managed mode, from CONNECT when no managed runtime exists yet, and
         * after the user picks Retry.
         */
        START_LOCAL_INSTANCE,
        CONNECT,
        FAIL,
        CONNECTED,
        /**
         * Entered only when a managed runtime process has exited before a connection succeeded;
         * the worker then blocks on a retry dialog.
         */
        AWAITING_USER_DECISION,
        SERVER_TERMINATING
    }

    public enum ConnectionType {
        NONE,
        LOCAL,
        REMOTE
    }

    // Internal fields

    private ConnectionCredentials credentials = DEFAULT_CREDENTIALS;

    /**
     * Persisted through EnvConfig by the constructor's listener, so flipping it from the UI also
     * restarts the connection.
     */
    public SimpleBooleanProperty isInManagedRuntimeMode =
            new SimpleBooleanProperty(EnvConfig.get("manage_local_instances", true, Boolean.class));

    /**
     * Replaced on every connection attempt; stop closes it and sets it to null.
     */
    private DvCommunication communicationInstance;
    // Null if no bundled or system dv-runtime is used
    private ManagedRuntime managedRuntime;

    /**
     * Written by the AsyncService worker and read from the FX thread and from callbacks, hence
     * volatile; statusProperty trails it by one runLater.
     */
    private volatile Status status = Status.IDLE;
    private final ReadOnlyObjectWrapper<Status> statusProperty = new ReadOnlyObjectWrapper<>(Status.IDLE);

    /**
     * True when the runtime's /system/ node reports systemService; such a runtime is never shut
     * down from here.
     */
    private final SimpleBooleanProperty systemServiceProperty =
            new SimpleBooleanProperty(false);

    private final ReadOnlyObjectWrapper<ConnectionType> connectionTypeProperty =
            new ReadOnlyObjectWrapper<>(ConnectionType.NONE);

    /**
     * Holds the start timestamp while connecting and is overwritten with elapsed milliseconds once
     * the machine reaches CONNECTED or FAIL.
     */
    private long connectTime = -1;

    private DvRuntime() {
        // Turning management off first stops any managed process; in both directions it then
        // reconnects using the default credentials.
        this.isInManagedRuntimeMode.addListener((observable, oldValue, newValue) -> {
            EnvConfig.put("manage_local_instances", newValue);

            if (!newValue) {        // If previously in managed, disconnect
                shutdownManagedInstance();
            }
            connectDefaultCredentials();
        });
    }

    /**
     * Makes one transition per task, so a managed connect from IDLE runs at least three tasks:
     * IDLE to START_LOCAL_INSTANCE, then CONNECT, then CONNECTED. Failures may loop CONNECT or add
     * AWAITING_USER_DECISION.
     */
    private void startConnectStateMachineStep() {
        AsyncService.run(
                () -> {
                    // Skips a step that was already queued when a terminal state was set
                    // elsewhere, such as by serverConnectionInterrupted.
                    if (status == Status.CONNECTED || status == Status.FAIL) {
                        return;
                    }
                    switch (status) {
                        case IDLE: {
                            this.connectTime = System.currentTimeMillis();

                            // Management mode decides whether a local process is spawned or the
                            // stored credentials are used as they are.
                            if (this.isInManagedRuntimeMode.get()) {
                                status = Status.START_LOCAL_INSTANCE;
                            } else {
                                status = Status.CONNECT;
                            }
                        }
                        break;
                        case START_LOCAL_INSTANCE: {
                            // Check if we need to stop the old one
                            if (this.managedRuntime != null) {
                                // close interrupts and joins the old runtime thread, so this
                                // blocks until that process is gone; a failure escapes the task as
                                // a RuntimeException.
                                try {
                                    this.managedRuntime.close();
                                } catch (Exception e) {
                                    throw new RuntimeException("Closing failed", e);
                                }
                            }

                            this.managedRuntime = new ManagedRuntime();

                            try {
                                this.managedRuntime.start();
                            }  catch (RuntimeException e) {
                                log.severe("Managed runtime startup failed: " + e.getMessage());
                                status = Status.FAIL;
                                break;
                            }

                            credentials = new ConnectionCredentials("127.0.0.1", this.managedRuntime.getPort());

                            status = Status.CONNECT;
                        }
                        break;
                        case CONNECT: {
                            // Try to reconnect: if still failing and have managed runtime, ask to retry
                            if (connectImpl()) {
                                status = Status.CONNECTED;
                            } else {
                                if (this.isInManagedRuntimeMode.get()) {
                                    if (this.managedRuntime == null) {
                                        this.status = Status.START_LOCAL_INSTANCE;
                                    } else if (this.managedRuntime.isAlive()) { // Still alive, but not responding - try again
                                        log.info("Runtime still starting up - retrying to connect...");

                                        status = Status.CONNECT;
                                    } else {
                                        log.severe("Runtime terminated before connection successful");
                                        status = Status.AWAITING_USER_DECISION;
                                    }
                                } else {
                                    // Unmanaged mode keeps retrying the same credentials here with
                                    // no upper limit; only reconnect or an interruption changes
                                    // the state.
                                    status = Status.CONNECT;
                                }

                                try {
                                    // Paces the retry loop between unsuccessful CONNECT steps.
                                    Thread.sleep(50); // small wait before the next step
                                } catch (InterruptedException ignored) {

                                }
                            }
                        }
                        break;
                        case AWAITING_USER_DECISION: {
                            // Blocks this worker until the user answers the dialog on the FX
                            // thread. Retry starts the runtime again, since the last one ended.
                            if (askUserForRetry()) {
                                status = Status.START_LOCAL_INSTANCE;
                            } else {
                                status = Status.FAIL;
                            }
                        }
                        break;
                    }

                    // Runs once per sequence, because the chain stops after a terminal state. For
                    // example, a start at 10000 and an end at 12500 reports 2500 ms.
                    if (status == Status.CONNECTED || status == Status.FAIL) {
                        connectTime = System.currentTimeMillis() - connectTime;

                        TelemetryManager.track(
                                new Tracking.RuntimeConnectTrackingItem(
                                        status == Status.FAIL,
                                        managedRuntime != null && managedRuntime.getRuntimeType() == ManagedRuntime.RuntimeType.BUNDLED,
                                        connectionTypeProperty.get() == ConnectionType.REMOTE,
                                        managedRuntime != null,
                                        connectTime,
                                        isInManagedRuntimeMode.get()
                                )
                        );
                    }

                    // Publishes every step to the UI, intermediate states included.
                    setStatusProperty();
                },
                () -> {
                    // Keeps the chain going; once CONNECTED or FAIL is reached, nothing further is
                    // scheduled.
                    if (status != Status.CONNECTED && status != Status.FAIL) {
                        startConnectStateMachineStep();
                    }
                });
    }

    /**
     * Closes only the connection; a managed runtime process keeps running.
     */
    public void stop() {
        if (communicationInstance != null) {
            communicationInstance.close();
            communicationInstance = null;
        }
    }

    public void connectDefaultCredentials() {
        connectTo(DEFAULT_CREDENTIALS);
    }

    /**
     * Refuses only while a managed sequence is in progress, so an unmanaged sequence is simply
     * restarted. Otherwise it stops a connected managed runtime, stores the credentials,
     * classifies them and restarts the state machine.
     */
    public void connectTo(ConnectionCredentials credentials) {
        // Cases in which we are connecting, and not allowed to run another connect sequence
        if (this.managedRuntime != null && status != Status.FAIL && status != Status.CONNECTED && status != Status.IDLE) {
            log.warning("Attempting to connect already. Attempt to connect not handled");
            return;
        }

        // Shut down the managed instance we are currently connected to
        if (this.managedRuntime != null && status == Status.CONNECTED) {
            // Blocks until the managed process has exited.
            this.shutdownManagedInstance();
        }

        this.credentials = credentials;

        // Classified from the caller's credentials, before the managed step may replace them with
        // 127.0.0.1.
        setConnectionTypeProperty(isLocalhost() ? ConnectionType.LOCAL : ConnectionType.REMOTE);

        reconnect();
    }

    /**
     * Forces IDLE from any state, so this also restarts after FAIL or CONNECTED.
     */
    public void reconnect() {
        status = Status.IDLE;
        setStatusProperty();

        // Only the first step is started from the FX thread; the steps themselves run on
        // AsyncService.
        ThreadUtil.ensureFXThread(this::startConnectStateMachineStep);
    }

    public ReadOnlyObjectProperty<Status> statusProperty() {
        return statusProperty.getReadOnlyProperty();
    }

    public ReadOnlyObjectProperty<ConnectionType> connectionTypeProperty() {
        return connectionTypeProperty.getReadOnlyProperty();
    }

    public ReadOnlyBooleanProperty systemServiceProperty() {
        return systemServiceProperty;
    }

    public ConnectionCredentials getCredentials() {
        return credentials;
    }

    public DvCommunication getCommunicationInstance() {
        return communicationInstance;
    }

    public void setProjectListControllerLink(ProjectListController projectListController) {
        projectListLink = projectListController;
    }

    /**
     * Compares literal strings, so any other loopback spelling counts as remote.
     */
    private boolean isLocalhost() {
        return credentials.address.equals("localhost") || credentials.address.equals("127.0.0.1");
    }

    private void setStatusProperty() {
        // The lambda reads status when it runs, not when it is queued, so rapid transitions may
        // publish only the latest value.
        Platform.runLater(() -> statusProperty.set(status));
    }

    private void setConnectionTypeProperty(ConnectionType type) {
        ThreadUtil.ensureFXThread(() -> connectionTypeProperty.set(type));
    }

    /**
     * Each attempt closes the previous connection, opens a new DvCommunication that reports drops
     * to serverConnectionInterrupted, and reads systemService. An IOException waits
     * connect_wait_time ms (default 1000) before the next try; a TimeoutException retries at once.
     * With 5 refused attempts this takes about 5 s and returns false.
     */
    private boolean connectImpl() {
        IOException exception = null;
        for (int i = 0; i < CONNECT_RETRIES; i++) {
            stop();
            try {
                communicationInstance = new DvCommunication(credentials.address, credentials.port, this::serverConnectionInterrupted);
                log.info("Connect with client ID: " + communicationInstance.getClientID());

                // A missing or non-boolean systemService attribute is treated as false.
                if (communicationInstance.getConfigTree().getNodeExisting("/system/").attributeExists("systemService", DvConfigTree.ValueType.BOOL)) {
                    systemServiceProperty.set(communicationInstance.getConfigTree().getNodeExisting("/system/").getBool("systemService"));
                } else {
                    systemServiceProperty.set(false);
                }

                return true;
            } catch (IOException e) {
                // Needed during startup
                log.fine("No host available. Retrying");
                exception = e;
                ThreadUtil.sleep(EnvConfig.get("connect_wait_time", 1000, Integer.class));
            } catch (TimeoutException e) {
                log.severe("Runtime is running, but does not respond. Trying to shut it down.");
            }
        }

        // Logs only if at least one attempt raised IOException; a run of timeouts alone logs
        // nothing here.
        if (exception != null) {
            log.info("Could not find a running local instance");
        }

        return false;
    }

    /**
     * Called by DvCommunication when the link drops. With a managed runtime or in managed mode the
     * state becomes FAIL with no automatic reconnect; otherwise a full reconnect starts.
     */
    private void serverConnectionInterrupted() {
        if (this.managedRuntime != null || this.isInManagedRuntimeMode.get()) {
            status = Status.FAIL;
            setStatusProperty();
        } else {
            this.reconnect();
        }
    }

    public void shutdownManagedInstance() {
        // A no-op when nothing was launched or the process has already ended; past this point
        // communicationInstance must be non-null.
        if (this.managedRuntime == null || !this.managedRuntime.isAlive()) {
            return;
        }

        // Detaches every listener from the current config tree before the process goes away.
        recursiveRemoveAllListeners(this.communicationInstance.getConfigTree().getRoot());

        // Notify the project list panel
        if (projectListLink != null) {
            projectListLink.askUserForProjectSwitch(false);
        }

        try {
            // Interrupting the runtime thread makes it destroy the process; the loop below then
            // polls once per second until the process is gone.
            this.managedRuntime.close();

            while (this.managedRuntime.isAlive()) {
                Thread.sleep(1000);
            }
        } catch (Exception e) {
            throw new RuntimeException("Could not terminate runtime", e);
        }

        this.managedRuntime = null;
    }

    public void shutdownUnmanagedInstance() {
        // Acts only on a connected runtime that was not launched here and is not a system service.
        if (this.managedRuntime != null || systemServiceProperty.get() || status != Status.CONNECTED) {
            return;
        }

        // Notify the project list panel
        if (projectListLink != null) {
            projectListLink.askUserForProjectSwitch(false);
        }

        // Asks the runtime to stop itself by writing running=false instead of killing a process.
        this.getCommunicationInstance().getConfigTree().getNodeExisting("/system/").putAttribute("running",
                new DvConfigTree.ValueContainer(false));
    }

    /**
     * Walks depth-first, removing attribute and node listeners from every node.
     */
    public static void recursiveRemoveAllListeners(DvConfigNodeImmuStruct node) {
        node.removeAllAttributeListeners();
        node.removeAllNodeListeners();

        for (DvConfigNodeImmuStruct child : node.getChildrenIS()) {
            recursiveRemoveAllListeners(child);
        }
    }

    /**
     * Runs on the worker thread. The dialog is wrapped in a FutureTask queued to the FX thread,
     * and get blocks until the user answers, so this must not run on the FX thread. Returns true
     * only when Retry is chosen; Cancel or closing the dialog gives false.
     */
    private boolean askUserForRetry() {
        final var retryButton = new ButtonType("Retry");
        final var cancelButton = new ButtonType("Cancel", ButtonBar.ButtonData.CANCEL_CLOSE);

        var dialog = new FutureTask<Optional<ButtonType>>(() -> {
            var alert = new StyledAlert(Alert.AlertType.ERROR, "fa-times-circle", Paint.valueOf("#f44242"));
            alert.getButtonTypes().clear();
            alert.getButtonTypes().addAll(retryButton, cancelButton);

            alert.setTitle("Connection unsuccessful");
            alert.setHeaderText(String.format("Could not connect to DV runtime at %s:%d", credentials.address, credentials.port));

            if (this.isLocalhost()) {
                var message =
                        String.format("After an unsuccessful attempt to connect to DV runtime, \n" +
                                        "we tried to start an instance manually on %s:%d. \n" +
                                        "However, DV failed to connect to this instance as well.",
                                credentials.address, credentials.port);

                if (this.managedRuntime.getRuntimeType() == ManagedRuntime.RuntimeType.SYSTEM) {
                    message +=
                            "\nFailed to start system runtime, this can be because it is a version incompatible with this GUI release.\n" +
                                    "Please make sure to also update your runtime when you update the GUI,\n" +
                                    "especially on MacOS when using brew, remember to update or install HEAD as needed.\n";
                }

                // Fetch runtime output in the case of an error
                var output = this.managedRuntime.getOutput();
                if (!output.isEmpty()) {
                    message += "\n ------- RUNTIME OUTPUT ---------\n" + output;
                }

                alert.setContentText(message);
            } else {
                alert.setContentText(String.format("Could not connect to a DV runtime at %s:%d.\n" +
                        "Make sure the runtime" +
                        "is running and accesible from outside.", credentials.address, credentials.port));
            }

            return alert.showAndWait();
        });

        Platform.runLater(dialog);
        try {
            var response = dialog.get();
            // Compares by identity against the local Retry instance.
            return response.isPresent() && response.get() == retryButton;
        } catch (InterruptedException e) {
            log.warning("UI Thread interrupted while showing alert.");
            return false;
        } catch (ExecutionException e) {
            // An exception thrown while building or showing the dialog is rethrown here wrapped.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns whether the application exit should be cancelled. When not connected or when the
     * runtime is a system service, it returns false without a dialog; a managed runtime is shut
     * down silently. Otherwise the user chooses, and the Cancel button is offered only when cancel
     * is true.
     */
    public boolean askUserForShutdown(boolean cancel) {
        // Uses the FX-side property rather than the field; showAndWait below also requires the FX
        // thread.
        var status = DvRuntime.getInstance().statusProperty().get();

        if (status != Status.CONNECTED) {
            return false;
        }

        if (this.systemServiceProperty.get()) {
            return false;
        }

        if (this.managedRuntime != null) {
            this.shutdownManagedInstance();

            // Don't cancel application exit
            return false;
        }

        final var keeprunningButton = new ButtonType("Keep running", ButtonBar.ButtonData.OTHER);
        final var shutdownButton = new ButtonType("Shutdown", ButtonBar.ButtonData.OK_DONE);
        final var cancelButton = new ButtonType("Cancel", ButtonBar.ButtonData.LEFT);

        var alert = new StyledAlert(Alert.AlertType.CONFIRMATION, "fa-power-off", Paint.valueOf("#000000"));
        alert.getButtonTypes().clear();
        alert.getButtonTypes().addAll(keeprunningButton, shutdownButton);
        if (cancel) {
            alert.getButtonTypes().add(cancelButton);
        }

        alert.setTitle("Shutdown runtime");
        alert.setHeaderText("Shutdown runtime?");
        alert.setContentText("An instance of DV runtime is currently running on " + credentials.address + ". \nWe are disconnecting from it. \nShould the runtime keep running in the background?");

        // Stays true for Cancel and for a dismissed dialog, which cancels the exit.
        var cancelExit = true;
        var result = alert.showAndWait();
        if (result.isPresent()) {
            if (result.get() == shutdownButton) {
                this.shutdownUnmanagedInstance();

                // Don't cancel application exit
                cancelExit = false;
            } else if (result.get() == keeprunningButton) {
                cancelExit = false;
            }
        }

        return cancelExit;
    }

    /**
     * Logs the whole config tree recursively, but only when connected.
     */
    public void dumpTreeToLog() {
        if (DvRuntime.getInstance().statusProperty().get() != Status.CONNECTED) {
            log.warning("Not connected. Can not dump tree");
            return;
        }

        var rootNode = DvRuntime.getInstance().getCommunicationInstance().getConfigTree().getRoot();
        printNode(rootNode);
    }

    private static void printNode(DvConfigNodeImmuStruct node) {
        log.info(String.format("NODE: %s", node.getPath()));

        for (String attrKey : node.getAttributeKeys()) {
            // Each attribute value is fetched using the type the node reports for that key.
            log.info(String.format("ATTR: %s | %s, %s | %s", node.getPath(), attrKey,
                    node.getAttributeType(attrKey), node.getAttribute(attrKey, node.getAttributeType(attrKey))));
        }

        for (DvConfigNodeImmuStruct childNode : node.getChildrenIS()) {
            printNode(childNode);
        }
    }

}
