package com.evtator.dv.runtime;

import com.evtator.dv.util.EnvConfig;
import com.evtator.dv.util.OSUtil;
import com.evtator.dv.util.ThreadUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class ManagedRuntime implements AutoCloseable {
    private static final Logger log = Logger.getLogger(ManagedRuntime.class.getName());

    /**
     * Stays null if findRuntimeExecutable finds nothing, and start then throws.
     */
    private String runtimeExecutablePath;
    private RuntimeType runtimeType;

    private Thread runtimeThread;
    /**
     * Written by the runtime thread and read by isAlive and getOutput from other threads, hence
     * volatile.
     */
    private volatile Process process;

    // Completed with the runtime's exit code
    private CompletableFuture<Integer> shutdownPromise = new CompletableFuture<>();
    /**
     * Runs on the runtime thread with the exit code, before shutdownPromise completes.
     */
    private Consumer<Integer> onShutdown;

    private int port;

    /**
     * Binding port 0 lets the OS choose a port; the socket is closed on return, so only the number
     * is kept.
     */
    private static int getFreePort() {
        try (var socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new RuntimeException("Could not find a free port", e);
        }
    }

    /**
     * Checks the configured path or an OS default, which gives SYSTEM, and then a path relative to
     * the working directory, which gives BUNDLED. On Linux, if /usr/bin/dv-runtime is absent,
     * /usr/local/bin/dv-runtime is tried and there is no bundled fallback. Fields are left
     * unchanged if no executable file is found.
     */
    private void findRuntimeExecutable() {
        // Look for system install of DV Runtime first
        if (!OSUtil.isWindows()) {
            // Configured executable path, if any
            var dvRuntimeExecutableFile = EnvConfig.get("system-runtime-executable", "", String.class);

            // If not set, use a hardcoded default
            if (dvRuntimeExecutableFile.isEmpty()) {
                if (OSUtil.isMac()) {
                    if (new File("/opt/homebrew/bin/dv-runtime").exists()) {
                        dvRuntimeExecutableFile = "/opt/homebrew/bin/dv-runtime";
                    } else {
                        dvRuntimeExecutableFile = "/usr/local/bin/dv-runtime";
                    }
                } else {
                    if (new File("/usr/bin/dv-runtime").exists()) {
                        dvRuntimeExecutableFile = "/usr/bin/dv-runtime";
                    } else {
                        dvRuntimeExecutableFile = "/usr/local/bin/dv-runtime";
                    }
                }
            }

            // Check if the system file exists
            var systemDvRuntime = new File(dvRuntimeExecutableFile);
            if (systemDvRuntime.isFile() && systemDvRuntime.canExecute()) {
                this.runtimeExecutablePath = systemDvRuntime.getAbsolutePath();
                this.runtimeType = RuntimeType.SYSTEM;
                return;
            }
        }

        // Look for bundled DV Runtime now
        if (OSUtil.isMac() || OSUtil.isWindows()) {
            // The bundled binary is looked up two directory levels above the working directory.
            var path = System.getProperty("user.dir");

            if (OSUtil.isMac()) {
                path += "/../../runtime/dv-runtime";
            } else if (OSUtil.isWindows()) {
                path += "\\..\\..\\runtime\\dv-runtime.exe";
            }

            var bundleDvRuntime = new File(path);
            if (bundleDvRuntime.isFile() && bundleDvRuntime.canExecute()) {
                this.runtimeExecutablePath = bundleDvRuntime.getAbsolutePath();
                this.runtimeType = RuntimeType.BUNDLED;
                return;
            }
        }
    }

    public void start() {
        this.start(null);
    }

    /**
     * A non-null configPath is passed to the runtime with -c.
     */
    public void start(String configPath) {
        this.findRuntimeExecutable();

        if (this.runtimeExecutablePath == null) {
            log.severe("Could not find a runtime start. Is a DV-runtime installed?");
            throw new RuntimeException("Could not find a dv-runtime executable on the system. Is dv-runtime installed?");
        }

        log.info("Started managed runtime with binary: " + this.runtimeExecutablePath);

        // Find a free port now. We'll use this one.
        port = getFreePort();

        if (port == 0) {
            log.severe("Could not find a free port on the system");
            throw new RuntimeException("Could not find a free port on the system");
        }

        // Start the DV-runtime now on a background thread.
        runtimeThread = new Thread(
                () -> {
                    List<String> runtimeCommands;
                    if (configPath == null) {
                        runtimeCommands =
                                List.of(this.runtimeExecutablePath, "-i", "127.0.0.1", "-p", String.format("%d", port), "--console", "0");
                    } else {
                        runtimeCommands =
                                List.of(this.runtimeExecutablePath, "-i", "127.0.0.1", "-p", String.format("%d", port),
                                        "--console", "0", "-c", configPath);
                    }
                    var pb = new ProcessBuilder(runtimeCommands);

                    // Inject environment
                    pb.environment().put("DV_MODULES_PATH", EnvConfig.get("local_modules_search_path", "", String.class));

                    // Stderr is merged into stdout so getOutput returns both.
                    pb.redirectErrorStream(true);

                    // Remains -1 when the process never starts or the wait is interrupted.
                    int code = -1;
                    try {
                        this.process = pb.start();

                        // Block, waiting for the runtime to exit.
                        code = this.process.waitFor();
                    } catch (IOException e) {
                        if (this.process != null) {
                            this.process.destroyForcibly();
                        }

                        // Report the launch failure on the FX thread
                        ThreadUtil.ensureFXThread(() -> {
                            // Thrown inside the FX runnable, so it surfaces on that thread, not
                            // from start.
                            throw new RuntimeException("Error launching dv-runtime", e);
                        });
                    } catch (InterruptedException e) {
                        // Thrown when this.runtimeThread.interrupt() is called
                        // Unwind our managed thread if necessary.
                        this.process.destroyForcibly();
                        Thread.currentThread().interrupt();
                    } finally {
                        // Runs on every path, so onShutdown and the promise both see the final
                        // code.
                        if (onShutdown != null) {
                            onShutdown.accept(code);
                        }

                        // Completes once the runtime process has exited, was killed or could not
                        // start (code -1 for the last two).
                        this.shutdownPromise.complete(code);
                    }
                }
        );

        runtimeThread.start();
    }

    public boolean isAlive() {
        // Launch happens on the background thread, so this can be false for a moment right after
        // start returns.
        return this.process != null && this.process.isAlive();
    }

    /**
     * Reads to the end of the stream, so it returns only after the process has closed its output;
     * it gives an empty string when no process was launched.
     */
    public String getOutput() {
        if (this.process == null) {
            return "";
        }

        return new BufferedReader(new InputStreamReader(this.process.getInputStream()))
                .lines()
                .collect(Collectors.joining("\n"));
    }

    public void setOnShutdown(Consumer<Integer> onShutdown) {
        this.onShutdown = onShutdown;
    }

    public RuntimeType getRuntimeType() {
        return runtimeType;
    }

    public int getPort() {
        return port;
    }

    public CompletableFuture<Integer> getShutdownPromise() {
        return shutdownPromise;
    }

    @Override
    public void close() throws Exception {
        if (this.runtimeThread != null) {
            this.runtimeThread.interrupt();
            this.runtimeThread.join();
        }
    }

    public enum RuntimeType {
        BUNDLED,
        SYSTEM
    }
}
