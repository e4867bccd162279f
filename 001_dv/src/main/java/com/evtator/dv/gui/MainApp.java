/*
 * Boots the JavaFX viewer. main installs the log handlers and starts telemetry, then launches.
 * start builds the main window from FXML and restores its saved geometry, and stop tears down
 * telemetry, the runtime and the async service. Log records of INFO and above go to the console,
 * and also to the GUI once a consumer is registered through setPushLog. The primary stage is held
 * weakly so other windows can use it as their owner.
 */
package com.evtator.dv.gui;

import com.evtator.dv.gui.controller.MainController;
import com.evtator.dv.model.Tracking;
import com.evtator.dv.runtime.DvRuntime;
import com.evtator.dv.util.AsyncService;
import com.evtator.dv.util.EnvConfig;
import com.evtator.dv.util.HostServiceProvider;
import com.evtator.dv.util.TelemetryManager;

import java.lang.ref.WeakReference;
import java.util.function.Consumer;
import java.util.logging.ConsoleHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Rectangle2D;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Screen;
import javafx.stage.Stage;

public class MainApp extends Application {
	private static final Logger log = Logger.getLogger(MainApp.class.getName());

	private static final double DEFAULT_WIDTH = 1200;
	private static final double DEFAULT_HEIGHT = 900;

	/**
	 * Receiver for GUI log records; while it is null the GUI handler drops records, so anything
	 * logged before it is set reaches only the console.
	 */
	public static Consumer<LogRecord> pushLog = null;

	/**
	 * Assigned in start; before that, and after the stage is collected, getPrimaryStage returns
	 * null.
	 */
	private static WeakReference<Stage> wPrimaryStage;

	@Override
	public void init() throws Exception {
		super.init();
	}

	@Override
	public void start(Stage primaryStage) throws Exception {
		// First handle uncaught exceptions from now on.
		// Some things might never end up in a log file, but let's try.
		// Log the whole chain of causes, first one most relevant.
		Thread.currentThread().setUncaughtExceptionHandler((t, e) -> {
			// record causes
			Throwable cause = e;
			// The handler is installed on the thread running start, the JavaFX application thread.
			// Each message in the cause chain is logged at SEVERE, outermost first, before the
			// trace is printed and reported to telemetry.
			while (cause != null) {
				log.severe(cause.getMessage());
				cause = cause.getCause();
			}
			e.printStackTrace();
			TelemetryManager.track(new Tracking.ExceptionTrackingItem(e));
			// Fail fast, as this should never happen but will definitely leave
			// the GUI in an inconsistent state.
			if (e instanceof RuntimeException) {
				throw (RuntimeException) e;
			} else {
				throw new RuntimeException(e);
			}
		});

		HostServiceProvider.init(getHostServices());

		wPrimaryStage = new WeakReference<>(primaryStage);

		FXMLLoader loader = new FXMLLoader(getClass().getResource("scene.fxml"));
		Parent root = loader.load();
		MainController controller = loader.getController();
		log.info(String.format("Screen dpi: %.1f, x-scale: %.2f, y-scale: %.2f",
			Screen.getPrimary().getDpi(), Screen.getPrimary().getOutputScaleX(),
			Screen.getPrimary().getOutputScaleY()));

		Scene scene = new Scene(root);
		// Add style tweaks on top of the default JavaFX ones.
		scene.getStylesheets().add(getClass().getResource("styles.css").toExternalForm());

		primaryStage.setTitle("Dynamic Vision Viewer");
		primaryStage.setScene(scene);

		// Set up window size and position (sanity-checked) and overwrite on exit.
		Rectangle2D visualBounds = Screen.getPrimary().getVisualBounds();
		// Defaults are capped to the visible area minus 50 pixels and centred: on 1920x1040
		// bounds, width is min(1870, 1200) = 1200, height min(990, 900) = 900, x = (1920 - 1200) /
		// 2 = 360 and y = (1040 - 900) / 2 = 70.
		double defaultWidth = Math.min(visualBounds.getWidth() - 50, DEFAULT_WIDTH);
		double defaultHeight = Math.min(visualBounds.getHeight() - 50, DEFAULT_HEIGHT);
		double defaultX = (visualBounds.getWidth() - defaultWidth) / 2;
		double defaultY = (visualBounds.getHeight() - defaultHeight) / 2;

		double x = EnvConfig.get("window_position_x", defaultX, Double.class);
		double y = EnvConfig.get("window_position_y", defaultY, Double.class);
		double width = EnvConfig.get("window_width", defaultWidth, Double.class);
		double height = EnvConfig.get("window_height", defaultHeight, Double.class);

		// Verify window position fits the available screen.
		boolean fitsOnScreen = (x + width < visualBounds.getWidth()) && (y + height < visualBounds.getHeight());

		// Saved values are applied as a set: if a saved right or bottom edge reaches the screen
		// edge, such as x 1000 plus width 1200 against 1920, all four revert to the defaults.
		primaryStage.setX(fitsOnScreen ? x : defaultX);
		primaryStage.setY(fitsOnScreen ? y : defaultY);
		primaryStage.setWidth(fitsOnScreen ? width : defaultWidth);
		primaryStage.setHeight(fitsOnScreen ? height : defaultHeight);

		// runLater defers handleOnShown until the shown event has been processed.
		primaryStage.setOnShown(e -> Platform.runLater(controller::handleOnShown));
		primaryStage.getIcons().add(new Image(getClass().getResource("logo.png").toExternalForm()));
		// A true answer from askUserForShutdown consumes the event, which keeps the window open
		// and skips the geometry save.
		primaryStage.setOnCloseRequest(e -> {
			if (DvRuntime.getInstance().askUserForShutdown(true)) {
				e.consume();
				return;
			}
			EnvConfig.put("window_position_x", primaryStage.getX());
			EnvConfig.put("window_position_y", primaryStage.getY());
			EnvConfig.put("window_width", primaryStage.getWidth());
			EnvConfig.put("window_height", primaryStage.getHeight());
		});

		TelemetryManager.track(new Tracking.ApplicationStartTrackingItem(
			(int) visualBounds.getWidth(), (int) visualBounds.getHeight(),
			(int) primaryStage.getX(), (int) primaryStage.getY(),
			(int) primaryStage.getWidth(), (int) primaryStage.getHeight()));

		primaryStage.show();
	}

	@Override
	public void stop() throws Exception {
		super.stop();
		TelemetryManager.track(new Tracking.ApplicationCloseTrackingItem());
		TelemetryManager.deInit();
		// Telemetry records the close item before it is de-initialised; the runtime and the async
		// service are stopped after it.
		DvRuntime.getInstance().stop();
		AsyncService.shutdown();
	}

	public static void main(String[] args) {
		// Logging is set up first so records from telemetry initialisation and from the launch
		// pass through the new handlers.
		setupLogger();
		TelemetryManager.init();
		launch(args);
	}

	/**
	 * Set up the Log subsystem and redirect important logs into the GUI.
	 */
	private static void setupLogger() {
		// Root level ALL leaves filtering to the two handlers, both at INFO; removing the existing
		// root handlers keeps earlier handlers from also receiving each record.
		Logger rootLogger = Logger.getLogger("");
		rootLogger.setLevel(Level.ALL);
		for (Handler handler : rootLogger.getHandlers()) {
			rootLogger.removeHandler(handler);
		}

		// Handler for log messages in the GUI.
		Handler guiHandler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				// Handler.publish does no level filtering of its own, so records below this
				// handler's INFO level are dropped here.
				if (record.getLevel().intValue() < getLevel().intValue()) {
					return;
				}
				if (pushLog != null) {
					pushLog.accept(record);
				}
			}

			@Override
			public void flush() {

			}

			@Override
			public void close() throws SecurityException {

			}
		};
		guiHandler.setLevel(Level.INFO);

		rootLogger.addHandler(guiHandler);

		ConsoleHandler consoleHandler = new ConsoleHandler();
		consoleHandler.setLevel(Level.INFO);
		rootLogger.addHandler(consoleHandler);
	}

	public static void setPushLog(Consumer<LogRecord> pushLog) {
		MainApp.pushLog = pushLog;
	}

	public static Stage getPrimaryStage() {
		if (wPrimaryStage == null) {
			return null;
		}
		return wPrimaryStage.get();
	}
}
