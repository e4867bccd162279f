/*
 * Runs tasks in the background on one of two single-thread executors, one general and one for
 * network work, then posts an optional completion action to the JavaFX application thread. A
 * failing task still gets its completion action run, and the failure is rethrown on the UI thread
 * as well as on the worker.
 */
package com.evtator.dv.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.application.Platform;

/**
 * Class for running tasks in a background thread and optionally running an action on the
 * JavaFX UI thread when the background thread is done
 */
public class AsyncService {

    /**
     * Each executor has one thread, so tasks submitted to the same executor run one at a time in
     * submission order.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(
            runnable -> new Thread(runnable, "Async worker thread"));
    private static final ExecutorService networkExecutor = Executors.newSingleThreadExecutor(
            runnable -> new Thread(runnable, "Network async worker thread"));

    public static void run(Runnable runnable) {
        run(runnable, null);
    }

    public static void run(Runnable runnable, Runnable onComplete) {
        runImpl(runnable, onComplete, false);
    }

    public static void runOnNetworkThread(Runnable runnable) {
        runOnNetworkThread(runnable, null);
    }

    public static void runOnNetworkThread(Runnable runnable, Runnable onComplete) {
        runImpl(runnable, onComplete, true);
    }

    private static void runImpl(Runnable runnable, Runnable onComplete, boolean network) {
        final Runnable r = () -> {
            try {
                runnable.run();
                // onComplete is posted with Platform.runLater only after runnable returned
                // normally.
                if (onComplete != null)
                    Platform.runLater(onComplete);
            } catch (Throwable e) {
                // still run the completion action, then rethrow the failure on the UI thread
                Platform.runLater(() -> {
                    if (onComplete != null)
                        onComplete.run();
                    // sneakyThrow lets any Throwable, including checked ones, escape the Runnable
                    // lambda, which cannot declare checked exceptions.
                    throw AsyncService.<RuntimeException>sneakyThrow(e);
                });
                // Also rethrown on the worker; because the task went in through submit, the
                // executor stores it in the returned Future, which is discarded here.
                throw e;
            }
        };

        if (network)
            networkExecutor.submit(r);
        else
            executor.submit(r);
    }

    /**
     * shutdownNow interrupts the running tasks and drops queued ones on both executors.
     */
    public static void shutdown() {
        executor.shutdownNow();
        networkExecutor.shutdownNow();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged and
        // the declared return value is never produced.
        throw (T) thrown;
    }
}
