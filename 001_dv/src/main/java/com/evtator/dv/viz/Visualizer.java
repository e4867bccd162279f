/*
 * Streams packets of one kind from a network source and paints them into an off-screen pixel
 * buffer on a background thread, while a JavaFX timeline copies that buffer to an on-screen canvas
 * at a configured rate. restart starts both: the paint thread connects through Parser with
 * retries, then loops, reading packets and passing each to the subclass's paintPackage. The two
 * sides share offscreenBuffer as their lock, plus volatile flags: the timer copies only when new
 * data has arrived, and then asks the paint thread to call nextFrame before it paints the next
 * packet. A dropped connection surfaces as DisconnectException, whose handler reconnects on the FX
 * thread unless shutdown was requested.
 */
package com.evtator.dv.viz;

import com.evtator.dv.data.EventPacket;
import com.evtator.dv.data.Frame;
import com.evtator.dv.data.IMUPacket;
import com.evtator.dv.data.Parser;
import com.evtator.dv.util.EnvConfig;
import com.evtator.dv.util.ThreadUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.channels.ClosedByInterruptException;
import java.util.logging.Logger;

import javafx.animation.KeyFrame;
import javafx.animation.Timeline;
import javafx.application.Platform;
import javafx.scene.canvas.Canvas;
import javafx.scene.image.PixelFormat;
import javafx.util.Duration;

/**
 * T is the packet class that Parser yields for this visualizer's Type; subclasses decide how a
 * packet is drawn (paintPackage) and how the buffer is prepared for a new displayed frame
 * (nextFrame).
 */
public abstract class Visualizer<T> {
    private static final Logger log = Logger.getLogger(Visualizer.class.getName());

    public final String name;
    protected final int width;
    protected final int height;

    private final String ip;
    private final int port;
    private final String compression;
    private final Type type;

    private Timeline frameTimer;

    private final RateCounter fpsCounter = new RateCounter();
    /**
     * Held weakly so this visualizer does not keep the canvas reachable on its own.
     */
    private final WeakReference<Canvas> wOnScreenCanvas;
    /**
     * One ARGB int per pixel in row-major order, width * height long (for example 346 x 260 gives
     * 89960 ints); the array also serves as the lock between the paint thread and the timer.
     */
    protected final int[] offscreenBuffer;
    private final PaintJob paintJob = new PaintJob();

    private Thread paintThread;
    /**
     * Cleared by shutdown and read by the uncaught-exception handler to choose between
     * reconnecting and staying stopped.
     */
    private volatile boolean shouldBeRunning = false;
    /**
     * Set by the timer after each copy, consumed by the paint thread, so nextFrame runs at most
     * once per displayed frame and always before new data is painted.
     */
    private volatile boolean frameResetPending = false;
    private volatile boolean isNewDataAvailable = false;

    protected Visualizer(String name, int width, int height, Canvas canvas, String ip, int port, Type type, String compression) {
        this.name = name;
        this.width = width;
        this.height = height;
        this.ip = ip;
        this.port = port;
        this.compression = compression;
        this.type = type;
        this.wOnScreenCanvas = new WeakReference<>(canvas);
        this.offscreenBuffer = new int[width * height];
    }

    //<editor-fold desc="Initialisation">

    private static class DisconnectException extends RuntimeException {
        public DisconnectException(String s, Throwable e) {
            super(s, e);
        }

        private static final long serialVersionUID = 5665733427844827307L;
    }

    /**
     * Connects and starts painting; called once the visualizer is fully constructed, and again on
     * every reconnect.
     */
    public void restart() {
        // Stops any earlier paint thread and timer first, so repeated restarts never leave two
        // readers on one buffer.
        shutdown();
        shouldBeRunning = true;
        paintThread = new Thread(paintJob);
        // The handler runs on the dying paint thread; runLater moves the reconnect and any rethrow
        // onto the FX thread.
        paintThread.setUncaughtExceptionHandler((th, e) -> {
            Platform.runLater(() -> {
                if (e instanceof DisconnectException) {
                    if (shouldBeRunning) {
                        log.warning(String.format("[%s] Connection to %s:%d dropped. Trying to reconnect.", name, ip, port));
                        restart();
                    } else {
                        log.warning(String.format("[%s] Connection to %s:%d dropped due to module shutdown.", name, ip, port));
                    }
                } else if (e instanceof RuntimeException) {
                    throw (RuntimeException) e;
                } else {
                    throw new RuntimeException(String.format("[%s] Uncaught exception in paint thread of visualizer", name), e);
                }
            });
        });
        paintThread.start();
        // The interval is 1000 / fps milliseconds, so the default 30 fps gives about 33.3 ms per
        // tick.
        frameTimer = new Timeline(
                new KeyFrame(
                        Duration.millis(1000.0 / EnvConfig.get("visualizer_render_fps", 30.0, Double.class)),
                        event -> pushFrameToUI()
                )

        );
        frameTimer.setCycleCount(Timeline.INDEFINITE);
        frameTimer.play();
    }

    /**
     * Interrupting ends the packet loop or aborts a pending connect; the join gives up after 500
     * ms and shutdown continues even if the thread is still alive.
     */
    public synchronized void shutdown() {
        shouldBeRunning = false;
        if (paintThread != null) {
            paintThread.interrupt();
            try {
                paintThread.join(500);
            } catch (InterruptedException ignored) {
            }
        }
        if (frameTimer != null) {
            frameTimer.stop();
        }
    }

    public enum Type {
        EVENT(EventPacket.class),
        FRAME(Frame.class),
        IMU(IMUPacket.class),
        UNKNOWN(null);

        private final Class clazz;

        Type(Class clazz) {
            this.clazz = clazz;
        }

        public Class getTypeClass() {
            return clazz;
        }

        /**
         * Maps the four-character stream tags to types; any other string yields UNKNOWN, and a
         * null string throws NullPointerException from the switch.
         */
        public static Type fromString(String s) {
            switch (s) {
                case "EVTS":
                    return Type.EVENT;
                case "IMUS":
                    return Type.IMU;
                case "FRME":
                    return Type.FRAME;
                default:
                    return Type.UNKNOWN;
            }
        }
    }

    //</editor-fold>

    private class PaintJob implements Runnable {
        @Override
        public void run() {
            // With the defaults, up to 20 attempts are made with 200 ms waits between them, about
            // 3.8 s of waiting in total; after the last failure the RuntimeException is not a
            // DisconnectException, so the handler rethrows it instead of reconnecting.
            int maxConnectRetries = EnvConfig.get("visualizer_connection_retries", 20, Integer.class);
            Parser<T> parser = null;
            for (int i = 1; i <= maxConnectRetries; i++) {
                try {
                    log.fine(String.format("[%s] Connecting to %s:%d", name, ip, port));
                    parser = new Parser<>(ip, port, compression, type.getTypeClass());
                    log.fine(String.format("[%s] Connected to %s:%d (attempt %d)", name, ip, port, i));
                    break;
                } catch (ClosedByInterruptException stopped) {
                    // Shut down while reconnecting.
                    return;
                } catch (IOException e) {
                    if (i < maxConnectRetries) {
                        log.fine(String.format("[%s] Connection to visualizer failed on %s:%d (attempt %d)", name, ip, port, i));
                        try {
                            ThreadUtil.sleep(EnvConfig.get("visualizer_connection_delay", 200, Integer.class));
                        } catch (RuntimeException interrupted) {
                            log.fine("Connection thread interrupted while waiting for next reconnect attempt");
                        }
                    } else {
                        log.severe(String.format("[%s] Connection to visualizer failed on %s:%d (attempt %d)", name, ip, port, i));
                        throw new RuntimeException(e);
                    }
                }
            }
            while (!Thread.currentThread().isInterrupted()) {
                T packet = null;
                try {
                    packet = parser.getPacket();
                } catch (ClosedByInterruptException stopped) {
                    return;
                } catch (IOException e) {
                    // Stops the timer but keeps shouldBeRunning as it was, so the handler reconnects
                    // unless the visualizer itself was shut down.
                    synchronized (Visualizer.this) {
                        final boolean reconnect = shouldBeRunning;
                        shutdown();
                        shouldBeRunning = reconnect;
                    }
                    parser.close();
                    throw new DisconnectException(String.format("Disconnected from %s:%d", ip, port), e);
                }
                // Painting under the buffer lock keeps the timer from copying a half-drawn buffer.
                synchronized (offscreenBuffer) {
                    if (frameResetPending) {
                        frameResetPending = false;
                        nextFrame();
                    }
                    paintPackage(packet);
                    isNewDataAvailable = true;
                }
            }
            if (parser != null) {
                parser.close();
            }
        }
    }

    protected abstract void paintPackage(T packet);

    protected abstract void nextFrame();

    //<editor-fold desc="onScreen FrameTimer">

    protected void copyToOnScreenCanvas(Canvas canvas) {
        // Copies the whole buffer as ARGB ints with a scanline stride of width; callers hold the
        // offscreenBuffer lock.
        canvas.getGraphicsContext2D().getPixelWriter().setPixels(
                0,
                0,
                width,
                height,
                PixelFormat.getIntArgbInstance(),
                offscreenBuffer,
                0,
                width
        );
    }

    /**
     * Runs on the FX thread once per timeline tick.
     */
    private void pushFrameToUI() {
        Canvas canvas = wOnScreenCanvas.get();
        if (canvas == null) {
            shutdown(); // Shutdown a visualizer whose canvas was garbage collected
            return;
        }
        synchronized (offscreenBuffer) {
            if (isNewDataAvailable) {
                copyToOnScreenCanvas(canvas);
                frameResetPending = true;
                isNewDataAvailable = false;
            }
        }
        // Registered on every tick, copied or not, so the counter measures timer ticks rather than
        // new frames.
        fpsCounter.register(System.nanoTime());
    }

    //</editor-fold>

    public RateCounter getFpsCounter() {
        return fpsCounter;
    }

    public Canvas getOnScreenCanvas() {
        return wOnScreenCanvas.get();
    }

    /**
     * UNKNOWN and any unlisted type both get a placeholder; the returned visualizer is not yet
     * connected until restart is called.
     */
    public static Visualizer forType(Type type, String name, int width, int height, Canvas canvas, String ip, int port, String compression) {
        switch (type) {
            case EVENT:
                return new PolarityVisualizer(name, width, height, canvas, ip, port, compression);
            case FRAME:
                return new FrameVisualizer(name, width, height, canvas, ip, port, compression);
            case IMU:
                return new IMUVisualizer(name, width, height, canvas, ip, port, compression);
            case UNKNOWN:
                return new PlaceholderVisualizer(name, width, height, canvas, ip, port, compression);
            default:
                return new PlaceholderVisualizer(name, width, height, canvas, ip, port, compression);
        }
    }

}
