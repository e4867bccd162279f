/*
 * Small thread and process helpers: a sleep that turns interruption into an unchecked exception, a
 * launcher for external commands that discards any output not sent to a given file, and a way to
 * run code on the JavaFX application thread from any thread.
 */
package com.evtator.dv.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javafx.application.Platform;

public class ThreadUtil {

    private static final Logger log = Logger.getLogger(ThreadUtil.class.getName());

    public static void sleep(final int timeoutMillis) {
        try {
            Thread.sleep(timeoutMillis);
        } catch (final InterruptedException e) {
            // The interrupt flag is restored before rethrowing, so code further up can still see
            // that the thread was interrupted.
            Thread.currentThread().interrupt();
            log.warning("Timeout interrupted, stopped thread.");
            throw new RuntimeException(e);
        }
    }

    public static void executeCommand(String command, List<String> args) {
        executeCommand(command, args, null, null);
    }

    public static void executeCommand(String command, List<String> args, File outputFile, File errorFile) {
        List<String> commandWithArgs = new ArrayList<>();
        commandWithArgs.add(command);
        commandWithArgs.addAll(args);

        ProcessBuilder builder = new ProcessBuilder(commandWithArgs);
        builder.directory(null);
        // Output with no file given is discarded: to /dev/null where it exists and is writable,
        // otherwise to the Windows NUL device.
        File devNull = new File("/dev/null");
        if (!(devNull.exists() && devNull.canWrite())) {
            devNull = new File("NUL");
        }
        builder.redirectOutput(outputFile != null ? outputFile : devNull);
        builder.redirectError(errorFile != null ? errorFile : devNull);
        try {
            // The process is started but never waited for here; its exit code and completion are
            // not observed.
            builder.start();
        } catch(final Throwable e) {
            log.severe("Command invocation failed");
            throw new RuntimeException("Command invocation failed", e);
        }
    }

    /**
     * On application thread, simply run the runnable, otherwise wrap into Platform wrapper
     * @param runnable to run
     */
    public static void ensureFXThread(Runnable runnable) {
        // Only on the FX thread does the work finish before this method returns; from any other
        // thread it is queued to run later.
        if (Platform.isFxApplicationThread()) {
            runnable.run();
        } else {
            Platform.runLater(runnable);
        }
    }
}
