package com.evtator.dv.gui.controller;

import com.evtator.dv.config.DvConfigNode;
import com.evtator.dv.config.DvConfigNodeImmuStruct;
import com.evtator.dv.config.DvConfigTree;
import com.evtator.dv.gui.MainApp;
import com.evtator.dv.model.LogEntry;
import com.evtator.dv.runtime.DvRuntime;
import com.evtator.dv.util.Promise;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.css.PseudoClass;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.VBox;

/**
 * Switches between the runtime log and the UI's own log. The runtime log arrives over the network
 * as the lastLogMessage attribute. On disconnect it is completed from the local log file when that
 * file is reachable.
 */
public class ConsoleContainerController {
    private final static Logger log = Logger.getLogger(ConsoleContainerController.class.getName());
    private final PseudoClass ACTIVE_PSEUDO_CLASS = PseudoClass.getPseudoClass("active");
    
    // Variables to read in the logs from the logfile
    private String runtimeLogFile;
    /**
     * Last runtime log line received over the network, used as the anchor for finding unseen lines
     * in the log file.
     */
    private String lastNetworkLogMessage;

    private final SimpleBooleanProperty runtimeLogShowingProperty = new SimpleBooleanProperty(true);

    @FXML
    private CheckBox autoScrollCheckbox;
    @FXML
    private CheckBox showTimestampsCheckbox;
    @FXML
    private Button clearConsoleButton;
    @FXML
    private Button runtimeLogButton;
    @FXML
    private Button uiLogButton;

    @FXML
    private VBox runtimeConsole;
    @FXML
    private VBox clientConsole;

    @FXML
    private ConsoleController runtimeConsoleController;
    @FXML
    private ConsoleController clientConsoleController;

    private final SimpleObjectProperty<DvRuntime.Status> runtimeStatusProperty = new SimpleObjectProperty<>();

    public void initialize() {
        runtimeStatusProperty.bind(DvRuntime.getInstance().statusProperty());

        // Manage the retrieval of the last runtime logs
        runtimeStatusProperty.addListener((observable, oldValue, newValue) -> {

            // If we just connected, subscribe to the runtime's logger lastLogMessage attribute modification
            if (newValue == DvRuntime.Status.CONNECTED) {
                runtimeConsoleController.clearLog();

                DvConfigNodeImmuStruct node = DvRuntime.getInstance().getCommunicationInstance().getConfigTree()
                        .getNodeExisting("/system/logger/");
                // A new listener is added on every connect; earlier ones are never removed here.
                node.addAttributeListener(new RuntimeLogAttributeListener());
                // Reset on each connect so a file path from a previous runtime is never reused.
                runtimeLogFile = null;

                // Check whether we can get the path of the DV runtime log file. This is only the case if
                // the UI can access the runtime's filesystem. Otherwise we fall back to only getting the
                // last log message.
                if (node.attributeExists("logFile", DvConfigTree.ValueType.STRING)) {
                    String logFileName = node.getString("logFile");
                    File logFile = new File(logFileName);

                    // If we find the logfile and can read it, remember its path
                    if (logFile.exists() && logFile.canRead()) {
                        runtimeLogFile = logFile.getAbsolutePath();
                    }
                }
            }

            // If we just disconnected, update the logs if we can
            if (newValue == DvRuntime.Status.IDLE) {
                // Messages logged just before disconnecting may never arrive over the network, so
                // the tail of the file after the last received line is appended.
                readLastLogsFromRuntimeLogFile();
            }
        });

        // Add a pipe to the MainApp to receive its log messages
        MainApp.setPushLog(logRecord -> addToClientLog(LogEntry.fromJavaUtilLogRecord(logRecord)));

        // Bind controls
        runtimeConsoleController.autoScrollProperty.bind(autoScrollCheckbox.selectedProperty());
        clientConsoleController.autoScrollProperty.bind(autoScrollCheckbox.selectedProperty());

        runtimeConsoleController.showTimeStampsProperty.bind(showTimestampsCheckbox.selectedProperty());
        clientConsoleController.showTimeStampsProperty.bind(showTimestampsCheckbox.selectedProperty());

        runtimeConsole.visibleProperty().bind(runtimeLogShowingProperty);
        clientConsole.visibleProperty().bind(runtimeLogShowingProperty.not());

        runtimeLogButton.setOnAction(actionEvent -> {
            runtimeLogShowingProperty.set(true);
        });

        uiLogButton.setOnAction(actionEvent -> {
            runtimeLogShowingProperty.set(false);
        });

        runtimeLogShowingProperty.addListener((observable, oldValue, newValue) -> {
            runtimeLogButton.pseudoClassStateChanged(ACTIVE_PSEUDO_CLASS, newValue);
            uiLogButton.pseudoClassStateChanged(ACTIVE_PSEUDO_CLASS, !newValue);
        });

        runtimeLogButton.pseudoClassStateChanged(ACTIVE_PSEUDO_CLASS, true);

        clearConsoleButton.setOnAction(actionEvent -> {
            if (runtimeLogShowingProperty.get()) {
                runtimeConsoleController.clearLog();
            } else {
                clientConsoleController.clearLog();
            }
        });
    }

    private void addToClientLog(LogEntry logEntry) {
        clientConsoleController.addToLog(logEntry);
    }

    private void addToRuntimeLog(LogEntry logEntry) {
        if (logEntry == null) {
            return;
        }

        runtimeConsoleController.addToLog(logEntry);
    }

    private void readLastLogsFromRuntimeLogFile() {
        if (runtimeLogFile == null) {
            return;
        }

        File logFile = new File(runtimeLogFile);

        // If we find the logfile and can read it, we can read the last entries and be over
        if (logFile.exists() && logFile.canRead()) {
            // get the last N lines of the logfile to be able to print them
            List<String> lastMessages = null;
            try {
                lastMessages = getLastNLines(logFile, 100);
            } catch (IOException e) {
                log.severe(String.format("Could not read the log file on %s", runtimeLogFile));
            }
            if (lastMessages == null) return;

            // Lines are trimmed when read, so a match needs the network message to equal the
            // trimmed line exactly. If it is null there is no match; if it appears more than once,
            // the last match is the one received last.
            int lastLogIndex = lastMessages.lastIndexOf(lastNetworkLogMessage);

            // If we can't find the log, just rely on what we received over the network.
            if (lastLogIndex < 0) {
                log.warning("Could not find the last network message in the log file");
                return;
            }

            // Populate the logs with the messages following the last one received over the network
            for (String message : lastMessages.subList(lastLogIndex + 1, lastMessages.size())) {
                if (!message.isEmpty()) {
                    addToRuntimeLog(LogEntry.fromRuntimeLogString(message));
                }
            }
        }

    }

    // This is a helper method to read the log lines from the log file in the scenario that the server runs on the same host
    // as the UI. It will ONLY work if UI / Server are on the same host, and the filesystem is the same.
    private static List<String> getLastNLines(File file, int numLines) throws FileNotFoundException, IOException {
        RandomAccessFile fileHandler = null;
        try {
            fileHandler = new RandomAccessFile(file, "r");
            List<String> lastNLines = new ArrayList<>();
            int line = 0;

            StringBuilder sb = new StringBuilder();
            // Starts at the last byte. For an empty file this is -1, the loop never runs, and the
            // result is empty.
            long length = file.length() - 1;
            fileHandler.seek(length);
            for (long i = length; i >= 0; i--) {
                fileHandler.seek(i);
                char c = (char) fileHandler.read();
                sb.append(c);
                if (c == '\n' || i == 0) {
                    // The builder holds the line's bytes in reverse order, with the newline first;
                    // reversing, decoding as UTF-8 and trimming strips the newline and any
                    // carriage return. A trailing newline at the end of the file produces an empty
                    // first line, and the file's first line ends at its first byte.
                    lastNLines.add(0, new String(sb.reverse().toString().getBytes(StandardCharsets.ISO_8859_1),
                            StandardCharsets.UTF_8).trim());
                    line++;
                    sb = new StringBuilder();
                    if (line >= numLines) {
                        break;
                    }
                }
            }

            return lastNLines;
        } finally {
            if (fileHandler != null) {
                fileHandler.close();
            }
        }
    }

    /**
     * Called on the config tree's thread, so the UI update is posted to the FX thread.
     */
    class RuntimeLogAttributeListener implements DvConfigNode.AttributeListener {

        @Override
        public Promise changed(DvConfigNode node, AttributeEvents event, String changeKey, DvConfigTree.ValueType changeType, DvConfigTree.ValueContainer changeValue) {
            if (event == AttributeEvents.MODIFIED && changeKey.equals("lastLogMessage")) {
                // Take note in case we need the logs from the log file
                lastNetworkLogMessage = changeValue.getString();
                Platform.runLater(() -> addToRuntimeLog(LogEntry.fromRuntimeLogString(changeValue.getString())));
            }

            // No asynchronous work is done here, so there is no promise to return.
            return null;
        }
    }
}
