package com.evtator.dv.util;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Future like wrapper that can be completed or failed. Use completable when waiting for the completion of a single thread that is expected
 * to sometimes fail, use allOf Promise when waiting for the completion of n threads that all should not fail.
 */
public class Promise {
    private final CompletableFuture future;
    private final AtomicBoolean failState = new AtomicBoolean(false);

    public Promise() {
        this(new CompletableFuture());
    }

    private Promise(CompletableFuture future) {
        // Stores the dependent stage rather than the source. complete() finishes this stage
        // directly, which skips thenRun, so cleanup() is also called explicitly there. For
        // any/all, this stage completes once the combined future does, and that runs cleanup.
        this.future = future.thenRun(this::cleanup);
    }

    public void waitForCompletion(int timeoutMillis) throws TimeoutException {
        try {
            this.future.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException e) {
            throw new RuntimeException("Future wait interrupted ", e);
        }
    }

    public void waitForCompletion() {
        try {
            this.future.get();
        } catch (InterruptedException | ExecutionException e) {
            throw new RuntimeException("Future wait interrupted ", e);
        }
    }

    /**
     * Both succeeded() and failed() are false while the future is still pending.
     */
    public boolean succeeded() {
        return future.isDone() &&
                !future.isCancelled() &&
                !future.isCompletedExceptionally() &&
                !failState.get();
    }

    public boolean failed() {
        return future.isDone() && (
                future.isCancelled() ||
                        future.isCompletedExceptionally() ||
                        failState.get()
        );
    }

    /**
     * The flag is set before completing so a thread woken by the completion already sees failed()
     * true. cleanup() can run more than once here, so overrides must tolerate repeats.
     */
    public void fail() {
        failState.set(true);
        complete();
        cleanup();
    }

    public void complete() {
        future.complete(null);
        // Run cleanup, just in case the future was already completed and the cleanup won't be called
        cleanup();
    }

    private CompletableFuture getFuture() {
        return future;
    }

    protected void cleanup() {
        // Hook method, could be overriden in a subclass
    }

    /**
     * @param promises that will be considered
     * @return a promise that completes when ANY of the underlying futures completes
     */
    public static Promise any(Promise... promises) {
        return any(List.of(promises));
    }

    /**
     * Null entries are skipped. An empty list gives a promise that never completes. fail()
     * completes a member normally, so failure is not propagated to the result.
     */
    public static Promise any(List<Promise> list) {
        CompletableFuture[] futures = list.stream().filter(Objects::nonNull).map(Promise::getFuture).toArray(CompletableFuture[]::new);
        return new Promise(CompletableFuture.anyOf(futures));
    }

    /**
     * @param promises that will be considered
     * @return a promise that completes when ALL of the underlying futures complete
     */
    public static Promise all(Promise... promises) {
        return all(List.of(promises));
    }

    public static Promise all(List<Promise> list) {
        CompletableFuture[] futures = list.stream().filter(Objects::nonNull).map(Promise::getFuture).toArray(CompletableFuture[]::new);
        // An empty list gives a promise that is already complete.
        return new Promise(CompletableFuture.allOf(futures));
    }

    /**
     * Unlike any/all, null entries are not skipped here.
     */
    public static boolean anyFailed(List<Promise> list) {
        for (Promise promise : list) {
            if (promise.failed()) {
                return true;
            }
        }
        return false;
    }
}
