/*
 * Runs a modal window that queues legacy aedat/dat recordings and converts them one at a time to
 * .aedat4 files through the shared ConverterRuntime instance. Files picked with the add button
 * become ConversionJob rows whose output path is fixed when they are added. Start calls
 * convertNextFile, which hands one job to AsyncService; the completion callback records the
 * result, advances currentFileProperty and calls convertNextFile again until the queue ends or a
 * cancel is pending. The running, cancel and current-index properties, together with the runtime's
 * stage and byte counters, drive every button state, label and progress bar through bindings set
 * up in initialize.
 */
package com.evtator.dv.gui.controller;

import com.evtator.dv.gui.MainApp;
import com.evtator.dv.gui.view.LogListCell;
import com.evtator.dv.gui.view.StyledAlert;
import com.evtator.dv.model.LogEntry;
import com.evtator.dv.runtime.ConverterRuntime;
import com.evtator.dv.util.AsyncService;
import com.evtator.dv.util.FileChooserUtil;
import com.evtator.dv.util.HumanizeNumber;
import com.evtator.dv.util.ThreadUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.paint.Paint;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.kordamp.ikonli.javafx.FontIcon;

public class ConverterController {

	/**
	 * A job starts PENDING and becomes CONVERTING when picked up. It turns FAILED in the error
	 * handler, or SUCCEEDED in the completion callback if it is not already FAILED. Later runs
	 * skip only SUCCEEDED jobs, so pressing Start again retries failed ones.
	 */
	public enum JobState {
		PENDING, CONVERTING, FAILED, SUCCEEDED
	}

	/**
	 * One table row. Its fields are observable properties so cells redraw when a background run
	 * updates them; logEntries is a plain list that is replaced after each run and read only when
	 * the warnings button is clicked.
	 */
	public static class ConversionJob {
		public final SimpleStringProperty inPath, outPath;
		public final SimpleObjectProperty<JobState> state = new SimpleObjectProperty<>(JobState.PENDING);
		public final SimpleBooleanProperty warnings = new SimpleBooleanProperty(false);
		/**
		 * Both sizes stay 0 until a run succeeds, and the size columns show an empty cell for any
		 * value of zero or less.
		 */
		public final SimpleLongProperty oldSize = new SimpleLongProperty(0L), newSize = new SimpleLongProperty(0L);
		public ArrayList<LogEntry> logEntries = new ArrayList<>();

		public ConversionJob(final String inPath, final String outPath) {
			this.inPath = new SimpleStringProperty(inPath);
			this.outPath = new SimpleStringProperty(outPath);
		}
	}

	@FXML
	private TableView<ConversionJob> jobTableView;

	@FXML
	private TableColumn<ConversionJob, String> inFileColumn, outFileColumn;

	@FXML
	private TableColumn<ConversionJob, JobState> statusColumn;

	@FXML
	private TableColumn<ConversionJob, Boolean> warningsColumn;

	@FXML
	private TableColumn<ConversionJob, String> inSizeColumn, outSizeColumn;

	@FXML
	private TextField outputPathField;

	@FXML
	private Button outputPathButton, removeFileButton, addFileButton;

	@FXML
	private ProgressBar overallProgressbar, fileProgressbar;

	@FXML
	private Label progressLabel, converterStatusLabel;

	@FXML
	private Button startButton;

	/**
	 * The conversion queue, which is also the table's backing list; currentFileProperty indexes
	 * into it.
	 */
	private final ObservableList<ConversionJob> jobList = FXCollections.observableArrayList();

	/**
	 * Running locks the add, remove and output-path controls. Cancel-pending is raised by
	 * cancelConversion and cleared whenever the queue stops.
	 */
	private final SimpleBooleanProperty conversionRunningProperty = new SimpleBooleanProperty(false), cancelPendingProperty = new SimpleBooleanProperty(false);

	/**
	 * Starts at the user's home directory; changing it affects only jobs added afterwards, since
	 * getOutPath reads it when a job is created.
	 */
	private final SimpleStringProperty outDirectory = new SimpleStringProperty(System.getProperty("user.home"));

	private final SimpleObjectProperty<ConverterRuntime.ConverterStage> converterStageProperty = new SimpleObjectProperty<>();
	/**
	 * Zero-based index of the job being processed, reset to 0 whenever the queue stops; labels
	 * show it plus one.
	 */
	private final SimpleIntegerProperty currentFileProperty = new SimpleIntegerProperty(0);
	/**
	 * Fraction from 0 to 1 of the current file's bytes processed.
	 */
	private final SimpleDoubleProperty currentFilePercentageProperty = new SimpleDoubleProperty();

	public void initialize() {
		jobTableView.setPlaceholder(new Label("No files added"));
		inFileColumn.setCellValueFactory(f -> f.getValue().inPath);
		outFileColumn.setCellValueFactory(f -> f.getValue().outPath);

		// A size of zero shows as an empty string; otherwise the humanized number gets a "B"
		// suffix.
		inSizeColumn.setCellValueFactory(f -> Bindings.createStringBinding(
			() -> (f.getValue().oldSize.get() <= 0) ? ("") : ((HumanizeNumber.format(f.getValue().oldSize.get(),
				true)) + "B"),
			f.getValue().oldSize));
		outSizeColumn.setCellValueFactory(f -> Bindings.createStringBinding(
			() -> (f.getValue().newSize.get() <= 0) ? ("") : ((HumanizeNumber.format(f.getValue().newSize.get(),
				true)) + "B"),
			f.getValue().newSize));

		// Every update builds a fresh graphic that matches the state; empty rows or null states
		// clear the graphic.
		statusColumn.setCellFactory(col -> new TableCell<>() {
			@Override
			protected void updateItem(final JobState state, final boolean empty) {
				super.updateItem(state, empty);
				if ((state == null) || empty) {
					setGraphic(null);
					return;
				}

				switch (state) {
					case PENDING:
						final FontIcon pendingIcon = new FontIcon("fa-circle");
						pendingIcon.setFill(Paint.valueOf("#98B2C3"));
						setGraphic(pendingIcon);
						break;
					case CONVERTING:
						final ProgressIndicator inProgressIcon = new ProgressIndicator(ProgressIndicator.INDETERMINATE_PROGRESS);
						inProgressIcon.setPrefSize(12, 12);
						setGraphic(inProgressIcon);
						break;
					case SUCCEEDED:
						final FontIcon successIcon = new FontIcon("fa-check-circle");
						successIcon.setFill(Paint.valueOf("#d0ed50"));
						setGraphic(successIcon);
						break;
					case FAILED:
						final FontIcon failedIcon = new FontIcon("fa-times-circle");
						failedIcon.setFill(Paint.valueOf("#ed6050"));
						setGraphic(failedIcon);
						break;
				}
			}
		});
		statusColumn.setCellValueFactory(f -> f.getValue().state);

		warningsColumn.setCellFactory(col -> new TableCell<>() {
			@Override
			protected void updateItem(final Boolean warning, final boolean empty) {
				super.updateItem(warning, empty);
				// A button appears only when the warnings flag is true; null or false leaves the
				// cell empty.
				if ((null == warning) || empty || !warning) {
					setGraphic(null);
					return;
				}
				final FontIcon warningIcon = new FontIcon("fa-warning");
				warningIcon.setFill(Paint.valueOf("#F0CF65"));
				final Button warningButton = new Button("", warningIcon);
				warningButton.setOnAction(e -> {
					// The job is looked up by the cell's index at click time, because table cells
					// are reused across rows.
					showLogDialog(getTableView().getItems().get(getIndex()).logEntries);
				});
				setGraphic(warningButton);
			}
		});
		warningsColumn.setCellValueFactory(f -> f.getValue().warnings);

		jobTableView.setItems(jobList);

		outputPathField.textProperty().bindBidirectional(outDirectory);
		outputPathField.disableProperty().bind(conversionRunningProperty);

		// The status label dereferences this stage's name, so the runtime must expose a non-null
		// stage.
		converterStageProperty.bind(ConverterRuntime.getInstance().converterStageProperty());
		currentFilePercentageProperty.bind(Bindings.createDoubleBinding(() -> {
			final long fileSize = ConverterRuntime.getInstance().fileSizeProperty().get();
			final long processedSize = ConverterRuntime.getInstance().processedSizeProperty().get();
			// A zero file size yields 0 instead of dividing by zero; for example, 25 000 of 100
			// 000 bytes gives 0.25.
			return fileSize == 0 ? 0 : (processedSize / (double) fileSize);
		}, ConverterRuntime.getInstance().fileSizeProperty(), ConverterRuntime.getInstance().processedSizeProperty()));

		outputPathButton.setOnAction(e -> {
			final File outDirectorySelection = FileChooserUtil
				.setupDirectory("converter output", "")
				.showDialog(outputPathButton.getScene().getWindow());
			// The chooser returns null when the dialog is dismissed, and the old directory is
			// kept.
			if ((null != outDirectorySelection) && outDirectorySelection.exists()) {
				outDirectory.set(outDirectorySelection.getAbsolutePath());
			}
		});
		outputPathButton.disableProperty().bind(conversionRunningProperty);
		outputPathButton.setGraphic(new FontIcon("fa-folder"));

		// Disabled while the list is empty or a cancel is pending; it stays enabled during a run
		// so it can act as Cancel.
		startButton.disableProperty().bind(Bindings.size(jobList).greaterThan(0).not().or(cancelPendingProperty));
		startButton.textProperty().bind(Bindings.createStringBinding(
			() -> conversionRunningProperty.get() ? (cancelPendingProperty.get() ? "Cancelling.." : "Cancel") : ("Start"),
			conversionRunningProperty,
			cancelPendingProperty));
		startButton.defaultButtonProperty().bind(conversionRunningProperty.not());
		// The same button starts the queue or cancels it, depending on whether a run is active.
		startButton.setOnAction(e -> {
			if (conversionRunningProperty.get()) {
				cancelConversion();
			}
			else {
				convertNextFile();
			}
		});

		removeFileButton.disableProperty()
			.bind(jobTableView.getSelectionModel().selectedIndexProperty().greaterThan(-1).not().or(conversionRunningProperty));
		removeFileButton.setOnAction(e -> {
			jobList.remove(jobTableView.getSelectionModel().getSelectedIndex());
		});
		removeFileButton.setGraphic(new FontIcon("fa-trash"));

		addFileButton.setOnAction(e -> {
			final List<File> files = FileChooserUtil
				.setupFileOpen("legacy aedat file", "", List.of("aedat", "dat"))
				.showOpenMultipleDialog(addFileButton.getScene().getWindow());
			if (files != null) {
				for (final File file : files) {
					// Files that are missing, not regular files or unreadable are skipped
					// silently; duplicates are not filtered.
					if ((file != null) && file.exists() && file.isFile() && file.canRead()) {
						jobList.add(new ConversionJob(file.getAbsolutePath(), getOutPath(file.getAbsolutePath())));
					}
				}
			}
		});
		addFileButton.disableProperty().bind(conversionRunningProperty);
		addFileButton.setGraphic(new FontIcon("fa-plus"));

		converterStatusLabel.textProperty().bind(Bindings.createStringBinding(
			() -> "Status: " + converterStageProperty.get().name,
			converterStageProperty));

		progressLabel.textProperty().bind(Bindings.createStringBinding(
			() -> {
				// The text follows the runtime stage; every stage not matched here falls through
				// to the percentage form.
				if (converterStageProperty.get() == ConverterRuntime.ConverterStage.IDLE) {
					return "Idle";
				}
				else if (converterStageProperty.get() == ConverterRuntime.ConverterStage.SETTING_UP) {
					return String.format("Processing file %d of %d",
						(currentFileProperty.get() + 1),
						jobList.size());
				}
				else if (converterStageProperty.get() == ConverterRuntime.ConverterStage.FINISHING) {
					return String.format("Finishing file %d of %d - 100%%",
						(currentFileProperty.get() + 1),
						jobList.size());
				}
				else {
					// For example, the second of 5 files at 0.437 gives "Processing file 2 of 5 -
					// 43%", because the cast truncates.
					return String.format("Processing file %d of %d - %d%%",
						(currentFileProperty.get() + 1),
						jobList.size(),
						(int) (currentFilePercentageProperty.get() * 100));
				}
			},
			currentFileProperty,
			jobList,
			currentFilePercentageProperty,
			converterStageProperty));

		fileProgressbar.progressProperty().bind(Bindings.createDoubleBinding(
			() -> {
				// FINISHING forces a full bar, CONVERTING shows the byte fraction, and every other
				// stage shows an empty bar.
				if ((converterStageProperty.get() == ConverterRuntime.ConverterStage.CONVERTING)
					|| (converterStageProperty.get() == ConverterRuntime.ConverterStage.FINISHING)) {
					if (converterStageProperty.get() == ConverterRuntime.ConverterStage.FINISHING) {
						return 1.0;
					}
					return currentFilePercentageProperty.get();
				}
				return 0.0;
			},
			currentFilePercentageProperty,
			converterStageProperty));

		// Overall progress is (finished files plus current file fraction) divided by the job
		// count. For example, index 2 at 0.5 of 4 jobs gives 0.625. It reads the file bar, so it
		// follows the file bar's stage rules.
		overallProgressbar.progressProperty().bind(Bindings.createDoubleBinding(
			() -> {
				final int currentFileIndex = currentFileProperty.get();
				final double currentFilePercentage = fileProgressbar.getProgress();

				if (jobList.size() == 0) {
					return 0.0;
				}

				return (currentFileIndex + currentFilePercentage) / jobList.size();
			},
			currentFileProperty,
			fileProgressbar.progressProperty()));
	}

	/**
	 * A name ending in ".aedat" just gets "4" appended (rec.aedat becomes rec.aedat4); any other
	 * name gets ".aedat4" (rec.dat becomes rec.dat.aedat4). The result is placed in the current
	 * output directory.
	 */
	private String getOutPath(final String inputFileName) {
		final File inFile = new File(inputFileName);
		return Paths
			.get(outDirectory.get(), inFile.getName().endsWith(".aedat") ? (inFile.getName() + "4")
				: (inFile.getName() + ".aedat4"))
			.toFile()
			.getAbsolutePath();
	}

	private void convertNextFile() {
		// Mark the queue as running; this locks the job list and output settings.
		conversionRunningProperty.set(true);

		// We reset the counter to 0 once all jobs are done, and make it go up to the
		// number of files, to show in the 'file x of y' progress bar.
		if ((currentFileProperty.get() >= jobList.size())) {
			// An index at or past the end of the queue ends the run and resets the counters, the
			// same way the completion callback does.
			conversionRunningProperty.set(false);
			cancelPendingProperty.set(false);
			currentFileProperty.set(0);
			return;
		}

		// Get job object.
		final ConversionJob nextJob = jobList.get(currentFileProperty.get());
		// Already converted jobs are skipped by recursing, which adds one stack frame per skipped
		// job.
		if (nextJob.state.get() == JobState.SUCCEEDED) {
			currentFileProperty.set(currentFileProperty.get() + 1);
			convertNextFile();
			return;
		}
		nextJob.state.set(JobState.CONVERTING);

		// The conversion runs through AsyncService. Errors are handed to the FX thread via
		// ensureFXThread so that the job's properties and the alert are touched there.
		AsyncService.run(
			() -> ConverterRuntime
				.getInstance()
				.convert(
					nextJob.inPath.get(),
					nextJob.outPath.get(),
					e -> ThreadUtil.ensureFXThread(() -> handleConversionError(e, nextJob))),
			() -> {
				// Update state once job is done.
				nextJob.logEntries = ConverterRuntime.getInstance().getLastRunLogs();
				if (listHasWarnings(nextJob.logEntries)) {
					nextJob.warnings.set(true);
				}
				// A job already marked FAILED by the error handler keeps that state, and its sizes
				// stay at 0.
				if (nextJob.state.get() != JobState.FAILED) {
					nextJob.state.set(JobState.SUCCEEDED);
					nextJob.oldSize.set(ConverterRuntime.getInstance().getLastRunInSize());
					nextJob.newSize.set(ConverterRuntime.getInstance().getLastRunOutSize());
				}

				// Increase counter and restart if there are more files in the queue.
				currentFileProperty.set(currentFileProperty.get() + 1);

				// A pending cancel stops the queue after the current file; the index then resets
				// to 0, so the next Start walks the list from the top again.
				if ((jobList.size() > currentFileProperty.get()) && !cancelPendingProperty.get()) {
					convertNextFile();
				}
				else {
					// Stop running condition when the end of the queue has been reached, or a cancel
					// was requested.
					conversionRunningProperty.set(false);
					cancelPendingProperty.set(false);
					currentFileProperty.set(0);
				}
			});
	}

	private void cancelConversion() {
		// Stop the queue after the current file and abort the running conversion.
		cancelPendingProperty.set(true);
		// Raising the flag first ensures the completion callback of the aborted run stops the
		// queue instead of starting the next file.
		ConverterRuntime.getInstance().failImmediately();
	}

	/**
	 * Returns true on the first entry whose severity ordinal is at or below WARNING's ordinal; an
	 * empty list gives false.
	 */
	private static boolean listHasWarnings(final List<LogEntry> logEntries) {
		for (final LogEntry e : logEntries) {
			if (e.severity.ordinal <= LogEntry.Severity.WARNING.ordinal) {
				return true;
			}
		}

		return false;
	}

	private void handleConversionError(final Throwable e, final ConversionJob job) {
		job.state.set(JobState.FAILED);
		job.logEntries = ConverterRuntime.getInstance().getLastRunLogs();
		// Setting warnings makes the row's button show the failed run's logs alongside the error
		// alert.
		job.warnings.set(true);

		final Alert alert = new StyledAlert(Alert.AlertType.ERROR, "fa-times-circle", Paint.valueOf("#f44242"));
		alert.setTitle("Conversion failed");
		alert.setHeaderText("File conversion failed");
		alert.setContentText(String.format("Conversion of file \"%s\" failed. Skipped file.", job.inPath.get()));

		// Create expandable exception stacktrace.
		final StringWriter sw = new StringWriter();
		final PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		final String exceptionTrace = sw.toString();

		final Label label = new Label("The exception stacktrace was:");

		final TextArea textArea = new TextArea(exceptionTrace);
		textArea.setEditable(false);
		textArea.setWrapText(true);

		textArea.setMaxWidth(Double.MAX_VALUE);
		textArea.setMaxHeight(Double.MAX_VALUE);
		// The grow priorities and unbounded maximum sizes let the trace area fill the expanded
		// section when the dialog is resized.
		GridPane.setVgrow(textArea, Priority.ALWAYS);
		GridPane.setHgrow(textArea, Priority.ALWAYS);
		final GridPane expContent = new GridPane();
		expContent.setMaxWidth(Double.MAX_VALUE);
		expContent.add(label, 0, 0);
		expContent.add(textArea, 0, 1);

		// Set expandable exception into the dialog pane.
		alert.getDialogPane().setExpandableContent(expContent);
		alert.show();
	}

	/**
	 * Shows the given log entries in a read-only list inside a non-blocking warning dialog.
	 */
	private void showLogDialog(final ArrayList<LogEntry> logEntries) {
		final Alert alert = new StyledAlert(Alert.AlertType.WARNING, "fa-warning", Paint.valueOf("#F0CF65"));
		alert.setHeaderText("Warnings occurred in conversion");
		alert.setTitle("Conversion warnings");

		alert.getDialogPane().setPrefWidth(800);

		final ListView<LogEntry> listView = new ListView<>();
		// Every row is rendered by a LogListCell constructed with a null argument.
		listView.setCellFactory(cell -> new LogListCell(null));
		listView.setEditable(false);
		listView.setItems(FXCollections.observableArrayList(logEntries));

		alert.getDialogPane().setContent(listView);

		alert.show();
	}

	/**
	 * Loads the converter FXML and opens it in a new 800 by 600 window owned by the main stage.
	 * Load failures are rethrown unchecked.
	 */
	public static void launchConverter() {
		final FXMLLoader loader = new FXMLLoader(
			ConverterController.class.getResource("/com/evtator/dv/gui/converter.fxml"));

		Parent root = null;
		try {
			root = loader.load();
		}
		catch (final IOException e) {
			throw new RuntimeException(e);
		}

		final Scene converter = new Scene(root, 800, 600);

		final Stage converterStage = new Stage();
		converterStage.initOwner(MainApp.getPrimaryStage());

		converter.getStylesheets().add(ConverterController.class.getResource("/com/evtator/dv/gui/styles.css")
			.toExternalForm());
		// Application modality blocks input to the application's other windows while the converter
		// is open.
		converterStage.initModality(Modality.APPLICATION_MODAL);

		converterStage.setScene(converter);
		converterStage.show();
	}
}
