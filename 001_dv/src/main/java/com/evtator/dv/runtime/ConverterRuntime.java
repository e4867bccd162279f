package com.evtator.dv.runtime;

import com.evtator.dv.comm.DvCommunication;
import com.evtator.dv.config.DvConfigNodeImmuStruct;
import com.evtator.dv.config.DvConfigTree;
import com.evtator.dv.gui.util.PropertyAttributeListenerConnector;
import com.evtator.dv.model.LogEntry;
import com.evtator.dv.util.AttributeExistsPromise;
import com.evtator.dv.util.AttributePromise;
import com.evtator.dv.util.EnvConfig;
import com.evtator.dv.util.NodePromise;
import com.evtator.dv.util.OSUtil;
import com.evtator.dv.util.Promise;
import com.evtator.dv.util.ThreadUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.logging.Logger;

import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.value.ObservableValue;

/**
 * The Converter Runtime is the controller for the converter runtime, which runs on an extra port
 */
public class ConverterRuntime {

	private static final Logger log = Logger.getLogger(ConverterRuntime.class.getName());

	private static final int CONNECTION_RETRIES = 5;
	private static ConverterRuntime instance;

	private DvCommunication communicationInstance;
	private final SimpleLongProperty fileSize = new SimpleLongProperty(0);
	private final SimpleLongProperty processedSize = new SimpleLongProperty(0);
	private final SimpleStringProperty logProperty = new SimpleStringProperty("");
	private final SimpleObjectProperty<ConverterStage> converterStage = new SimpleObjectProperty<>(ConverterStage.IDLE);

	private Promise shutdownPromise;
	private ArrayList<LogEntry> lastRunLogs;
	private long lastRunInSize;
	private long lastRunOutSize;

	/**
	 * A promise that is waiting for a converter stage.
	 * There is always only one promise at a time waiting.
	 * Any other promises have to be created in this class
	 */
	private Promise currentWaitingPromise;

	/**
	 * The stages of the converter
	 */
	public enum ConverterStage {
		IDLE("Idle"), SETTING_UP("Setting up..."), ANALYZING_FILE("Analyzing file"),
		CONVERTING("Converting"), FINISHING("Finishing");

		public final String name;

		ConverterStage(String name) {
			this.name = name;
		}
	}

	private ManagedRuntime managedRuntime;

	public static ConverterRuntime getInstance() {
		if (instance == null) {
			instance = new ConverterRuntime();
		}

		return instance;
	}

	private ConverterRuntime() {
		logProperty.addListener((observable, oldValue, newValue) -> onLogMessage(observable, oldValue, newValue));
	}

	/**
	 * Converts the file to a new format
	 *
	 * @param inputPath  the absolute path of the input file
	 * @param outputPath the absolute path the converted file is moved to
	 * @param failure a consumer for an optional error message
	 */
	public void convert(String inputPath, String outputPath, Consumer<Throwable> failure) {

		try {
			ThreadUtil.ensureFXThread(() -> converterStage.set(ConverterStage.SETTING_UP));

			File inputFile = new File(inputPath);
			File outputFile = new File(outputPath);

			lastRunLogs = new ArrayList<>();


			if (!inputFile.exists()) {
				throw new IOException(String.format("Can not read file \"%s\". File does not exist.", inputFile.getAbsolutePath()));
			}
			if (!inputFile.canRead()) {
				throw new IOException(String.format("Can not read file \"%s\". File is not readable.", inputFile.getAbsolutePath()));
			}

			// Without this shutdown the new runtime would be started while the old connection is
			// still held in communicationInstance, and the connect loop would overwrite it.
			if (communicationInstance != null) {
				// A previous converter runtime is still connected, so shut it down first
				shutdownConversionRuntime().waitForCompletion(
					EnvConfig.get("converter_runtime_shutdown_timeout", 2000, Integer.class));
			}

			startAndConnectConvertServer();


			// mainloop node is available as a basic node. Wait for the promises of the additional nodes
			// Create node promises first, so we don't miss any event

			// Use the user settable startup timeout here, since we need to make sure
			// all nodes exist, before trying to access them
			DvConfigNodeImmuStruct mainloopNode = communicationInstance.getConfigTree().getNodeExisting("/mainloop/");
			// Node promises are created before waiting so that a node appearing between creation
			// and the wait is not missed; both must complete within converter_startup_timeout
			// (1000 ms by default).
			NodePromise infileNodePromise = new NodePromise(mainloopNode, "infile");
			NodePromise outfileNodePromise = new NodePromise(mainloopNode, "outfile");

			Promise.all(infileNodePromise, outfileNodePromise)
				.waitForCompletion(EnvConfig.get("converter_startup_timeout", 1000, Integer.class));

			DvConfigNodeImmuStruct infileNode = mainloopNode.getRelativeNodeExisting("infile/");
			DvConfigNodeImmuStruct outfileNode = mainloopNode.getRelativeNodeExisting("outfile/");
			DvConfigNodeImmuStruct loggerNode = communicationInstance.getConfigTree().getNodeExisting("/system/logger/");


			// Attributes on the nodes also take some time to be created,
			// so wait for all attributes that are used below
			AttributeExistsPromise infileFileExists = new AttributeExistsPromise(
				infileNode, "file", DvConfigTree.ValueType.STRING);
			AttributeExistsPromise infileRunningExists = new AttributeExistsPromise(
				infileNode, "running", DvConfigTree.ValueType.BOOL);
			AttributeExistsPromise infileIsRunningExists = new AttributeExistsPromise(
				infileNode, "isRunning", DvConfigTree.ValueType.BOOL);
			AttributeExistsPromise outfileDirectoryExists = new AttributeExistsPromise(
				outfileNode, "directory", DvConfigTree.ValueType.STRING);
			AttributeExistsPromise outfileRunningExists = new AttributeExistsPromise(
				outfileNode, "running", DvConfigTree.ValueType.BOOL);
			AttributeExistsPromise outfileIsRunningExists = new AttributeExistsPromise(
				outfileNode, "isRunning", DvConfigTree.ValueType.BOOL);
			Promise
				.all(infileFileExists, infileRunningExists, infileIsRunningExists,
					outfileDirectoryExists, outfileRunningExists, outfileIsRunningExists)
				.waitForCompletion(EnvConfig.get("converter_startup_timeout", 1000, Integer.class));

			// All configured, setup is complete

			// Now setup listener to properties from the converter

			// These properties in Java are listening to nodes in the converter module.

			ThreadUtil.ensureFXThread(() -> {
				PropertyAttributeListenerConnector
					.connect(logProperty, loggerNode, "lastLogMessage");
				PropertyAttributeListenerConnector
					.connect(fileSize, infileNode, "fileSize");
				PropertyAttributeListenerConnector
					.connect(processedSize, infileNode, "processedSize");
			});

			// All set up. Now send initial config to the runtime
			infileNode.putString("file", inputPath);
			outfileNode.putString("directory", outputFile.getParent());

			// The promise is created and stored before the modules are started, so failImmediately
			// can cancel it and the isRunning=true event cannot fire before anyone listens.
			AttributePromise analysisPromise = new AttributePromise(outfileNode, "isRunning", true);
			currentWaitingPromise = analysisPromise;
			ThreadUtil.ensureFXThread(() -> converterStage.set(ConverterStage.ANALYZING_FILE));
			// start modules
			outfileNode.putBool("running", true);
			infileNode.putBool("running", true);

			// we wait for the outfile now to be started
			// If it is started, we know, the input file was already analyzed
			analysisPromise.waitForCompletion(
				EnvConfig.get("converter_out_module_startup_timeout", 60000, Integer.class));

			// A failed promise means failImmediately was called, either by a cancel or by a server
			// disconnect, rather than a timeout, which throws TimeoutException instead.
			if (analysisPromise.failed()) {
				throw new RuntimeException(
					"File analysis failed. Was it cancelled?");
			}

			// Now the start is complete. We wait for the module to be finished
			AttributePromise conversionPromise = new AttributePromise(outfileNode, "isRunning", false);
			currentWaitingPromise = conversionPromise;
			ThreadUtil.ensureFXThread(() -> converterStage.set(ConverterStage.CONVERTING));

			// No timeout here; the wait ends when the outfile module stops or the promise is failed
			conversionPromise.waitForCompletion();

			if (conversionPromise.failed()) {
				throw new RuntimeException(
					"The conversion did not exit succesfully. Was it cancelled?");
			}

			ThreadUtil
				.ensureFXThread(() -> converterStage.set(ConverterStage.FINISHING));

			// The output module chooses its own file name inside the directory given above, so the
			// generated path is read back here and then renamed to outputPath.
			String generatedPath = outfileNode.getString("file");
			File generatedFile = new File(generatedPath);

			lastRunInSize = infileNode.getLong("fileSize");
			lastRunOutSize = outfileNode.getLong("writtenDataSize");

			// We could implement copying the file here, instead of moving it,
			// to be sure we have something, but generally the files should be small enough not to make this an issue

			if (!(generatedFile.exists() && generatedFile.canRead())) {
				log.severe(String.format("The converter generated file \"%s\" can not be read.", generatedPath));
				throw new IOException(String.format("The converter generated file \"%s\" can not be read.", generatedPath));
			} else if (!generatedFile.renameTo(outputFile)) {
				throw new IOException(String.format("Renaming file from \"%s\" to \"%s\" failed",
					generatedFile.getAbsolutePath(), outputFile.getAbsolutePath()));
			}

		} catch (Throwable e) {
			// Every error, including the TimeoutExceptions from the waits above, is reported
			// through the callback instead of being thrown to the caller.
			failure.accept(e);
		} finally {
			// Always clean up config server
			var promise = shutdownConversionRuntime();
			try {
				promise.waitForCompletion(
					EnvConfig.get("conversion_runtime_shutdown_timeout", 4000, Integer.class));
			} catch (TimeoutException e) {
				// Reported without throwing, so the stage below still returns to IDLE.
				log.warning("Shutdown timed out");
			}

			// Stage returns to IDLE only after the shutdown wait, so the UI does not report idle
			// while the runtime is still stopping.
			ThreadUtil.ensureFXThread(() -> converterStage.set(ConverterStage.IDLE));
		}
	}

	/**
	 * Cancel the current conversion immediately
	 */
	public void failImmediately() {

		// Only the promise currently being awaited is failed; outside the analysis and conversion
		// waits this only logs a warning.
		if (currentWaitingPromise != null) {
			currentWaitingPromise.fail();
		} else {
			log.warning("There was no current promise to fail immediately");
		}
	}

	private void startAndConnectConvertServer() throws IOException {

		// Start the converter in a new server instance

		// Load convert.xml into a tempfile and give that path to the managed runtime.
		String configXml;
		try (InputStream stream = getClass().getResourceAsStream("/com/evtator/dv/convert.xml")) {
			configXml = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
		}
		// The packaged config is written to a temp file because the managed runtime is given a
		// file path, not a stream; the file is removed when the JVM exits.
		Path path = Files.createTempFile("convert_config", ".xml");
		path.toFile().deleteOnExit();
		Files.writeString(path, configXml);
		String absolutePath = path.toFile().getAbsolutePath();

		managedRuntime = new ManagedRuntime();
		managedRuntime.start(absolutePath);

		if (!connect()) {
			throw new ConnectException("Could not connect to the converter runtime\n");
		}
	}

	private boolean connect() {

		// Up to CONNECTION_RETRIES (5) attempts; with the default connect_wait_time of 1000 ms,
		// refused connections give the runtime about 5 s to start listening.
		for (int retries = 0; retries < CONNECTION_RETRIES; retries++) {
			try {
				communicationInstance = new DvCommunication(
					"127.0.0.1",
					managedRuntime.getPort(),
					this::onServerDisconnect);
				log.info("Connect with client ID: " + communicationInstance.getClientID());
				return true;
			} catch (IOException e) {
				log.fine("No host available. Retrying");
				// The port is maybe not set to listen yet. We wait a bit
				// and try again
				ThreadUtil.sleep(EnvConfig.get("connect_wait_time", 1000, Integer.class));
			} catch (TimeoutException e) {
				// The runtime is running, but does not respond, so we should kill it.
				log.severe("Runtime is running, but does not respond. Trying to shut it down.");
				// This also kills any other running dv-runtime processes
				if (OSUtil.isWindows()) {
					ThreadUtil.executeCommand("taskkill", Arrays.asList("/F", "/IM", "dv-runtime.exe", "/T"));
				} else {
					ThreadUtil.executeCommand("killall", Arrays.asList("-9", "dv-runtime"));
				}
			}
		}

		return false;
	}

	/**
	 * The promise is completed by onServerDisconnect, not here, unless there is no connection, in
	 * which case it is completed at once.
	 */
	private Promise shutdownConversionRuntime() {
		shutdownPromise = new Promise();

		if (communicationInstance == null) {
			// No connection to ask the runtime to exit with, so a runtime started for this run is
			// stopped here.
			if (managedRuntime != null) {
				try {
					managedRuntime.close();
				} catch (Exception e) {
					throw new RuntimeException("Closing failed", e);
				}
			}
			shutdownPromise.complete();
		} else {
			try {
				var systemNode = communicationInstance.getConfigTree().getNodeExisting("/system/");
				// Setting /system/running to false asks the runtime to exit; the resulting
				// disconnect completes shutdownPromise.
				systemNode.putBool("running", false);
			} catch (NoSuchElementException e) {
				// this just means, we couldn't put running=false. This is OK to be ignored
			}

		}

		return shutdownPromise;
	}

	/**
	 * A disconnect also fails any pending stage wait, so convert does not block forever on the
	 * untimed conversion wait when the runtime dies.
	 */
	private void onServerDisconnect() {
		communicationInstance = null;
		if (shutdownPromise != null) {
			shutdownPromise.complete();
		}
		failImmediately();
	}

	public SimpleLongProperty fileSizeProperty() {
		return fileSize;
	}

	public SimpleLongProperty processedSizeProperty() {
		return processedSize;
	}

	public SimpleObjectProperty<ConverterStage> converterStageProperty() {
		return converterStage;
	}

	public ArrayList<LogEntry> getLastRunLogs() {

		return lastRunLogs;
	}

	/**
	 * The size of the input file of the last run
	 *
	 * @return the input file size
	 */
	public long getLastRunInSize() {
		return lastRunInSize;
	}

	/**
	 * The size of the output file of the last run
	 *
	 * @return the written output data size
	 */
	public long getLastRunOutSize() {
		return lastRunOutSize;
	}

	/**
	 * Every new lastLogMessage value is parsed and kept for the current run; values that do not
	 * parse into a LogEntry are dropped.
	 */
	private void onLogMessage(ObservableValue observable, String oldValue, String newValue) {
		LogEntry entry = LogEntry.fromRuntimeLogString(newValue);
		if (entry != null) {
			lastRunLogs.add(entry);
		}
	}

}
