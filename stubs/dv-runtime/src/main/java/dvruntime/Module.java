package dvruntime;

import static dvruntime.DvRuntimeStandIn.BOOL;
import static dvruntime.DvRuntimeStandIn.DOUBLE;
import static dvruntime.DvRuntimeStandIn.INT;
import static dvruntime.DvRuntimeStandIn.LONG;
import static dvruntime.DvRuntimeStandIn.NORMAL;
import static dvruntime.DvRuntimeStandIn.OWNED;
import static dvruntime.DvRuntimeStandIn.STRING;

import com.evtator.dv.data.Event;
import com.evtator.dv.data.EventPacket;
import com.evtator.dv.data.Frame;
import com.evtator.dv.data.IMU;
import com.evtator.dv.data.IMUPacket;
import com.google.flatbuffers.FlatBufferBuilder;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.StandardSocketOptions;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * A module of the stand-in runtime: a node under /mainloop/ with running/isRunning, inputs and
 * outputs, and the work of its library while it runs. Packets travel between modules framed as on
 * the data connection: a 4-byte little-endian size, then one flatbuffer.
 */
abstract class Module {
	static final String CAMERA_SERIAL = "00000001";
	static final int SENSOR_WIDTH = 346;
	static final int SENSOR_HEIGHT = 260;

	static final Map<String, String> LIBRARIES = new LinkedHashMap<>();

	static {
		LIBRARIES.put("dv_davis", "Stand-in camera: a moving test pattern of events, frames and IMU samples.");
		LIBRARIES.put("dv_input_file", "Plays a recording.");
		LIBRARIES.put("dv_output_file", "Records its inputs to a file.");
		LIBRARIES.put("dv_output_net_tcp_server", "Serves its input to TCP clients.");
	}

	static Module create(final DvRuntimeStandIn runtime, final String name, final String library) {
		return switch (library) {
			case "dv_davis" -> new Camera(runtime, name);
			case "dv_input_file" -> new InputFile(runtime, name);
			case "dv_output_file" -> new OutputFile(runtime, name);
			case "dv_output_net_tcp_server" -> new TcpServer(runtime, name);
			default -> null;
		};
	}

	final DvRuntimeStandIn runtime;
	final String name;
	final String path;
	volatile boolean running = false;

	Module(final DvRuntimeStandIn runtime, final String name) {
		this.runtime = runtime;
		this.name = name;
		this.path = "/mainloop/" + name + "/";
	}

	void define() {
		runtime.create(path, "running", BOOL, "false", null, NORMAL, "Start or stop the module.");
		runtime.create(path, "isRunning", BOOL, "false", null, OWNED, "Whether the module runs.");
		runtime.create(path, "_guiSupport", STRING, "", null, NORMAL, "");
	}

	void input(final String input, final String type) {
		runtime.create(path + "inputs/" + input + "/", "from", STRING, "", null, NORMAL, "Connected output.");
		runtime.create(path + "inputs/" + input + "/", "typeIdentifier", STRING, type, null, OWNED, "");
	}

	void output(final String output, final String type) {
		runtime.create(path + "outputs/" + output + "/", "typeIdentifier", STRING, type, null, OWNED, "");
		runtime.create(path + "outputs/" + output + "/info/", "sizeX", INT, Integer.toString(SENSOR_WIDTH), null, OWNED, "");
		runtime.create(path + "outputs/" + output + "/info/", "sizeY", INT, Integer.toString(SENSOR_HEIGHT), null, OWNED, "");
	}

	/**
	 * The outputs of a camera, or of a recording of one.
	 */
	void sensorOutputs() {
		output("events", "EVTS");
		output("frames", "FRME");
		output("imu", "IMUS");
	}

	String get(final String key) {
		return (runtime.get(path, key));
	}

	void set(final String key, final String value) {
		runtime.update(path, key, value);
	}

	/**
	 * A change the program made to one of this module's values; relative is "" for the module node.
	 */
	void changed(final String relative, final String key, final String value) {
		if (relative.isEmpty() && "running".equals(key)) {
			setRunning("true".equals(value));
		}
		else if ("from".equals(key) && "true".equals(get("running"))) {
			setRunning(true);
		}
	}

	/**
	 * Whether the module has what it needs to run; until then a start request leaves it blocked.
	 */
	boolean ready() {
		return (true);
	}

	/**
	 * Under the runtime's lock, like every other change of the config.
	 */
	final void setRunning(final boolean run) {
		synchronized (runtime) {
			if (run == running) {
				return;
			}
			if (run && !ready()) {
				runtime.log("INFO", name, "Waiting for its input to be connected.");
				return;
			}
			if (run) {
				// Set first: the work that start() begins runs while this holds.
				running = true;
				try {
					start();
				}
				catch (final IOException e) {
					running = false;
					runtime.log("ERROR", name, "Could not start: " + e.getMessage());
					set("running", "false");
					return;
				}
				runtime.log("INFO", name, "Module started.");
			}
			else {
				running = false;
				stop();
				set("running", "false");
				runtime.log("INFO", name, "Module stopped.");
			}
			set("isRunning", Boolean.toString(run));
		}
	}

	abstract void start() throws IOException;

	void stop() {
	}

	void receive(final String input, final byte[] packet) {
	}

	void endOfStream() {
	}

	/**
	 * Runs the work of a running module on its own thread, which ends with the module.
	 */
	void work(final String what, final Runnable loop) {
		new Thread(loop, name + " " + what).start();
	}

	static void pause(final long millis) {
		try {
			Thread.sleep(millis);
		}
		catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * The stand-in camera: a device, so a plain pattern from the clock stands in for its sensor.
	 */
	static final class Camera extends Module {
		private volatile long origin = System.currentTimeMillis();

		Camera(final DvRuntimeStandIn runtime, final String name) {
			super(runtime, name);
		}

		@Override
		void define() {
			super.define();
			// serialNumber, busNumber and devAddress are never read here: the pattern starts
			// whatever they hold, where the imitated device module opens the camera they name.
			runtime.create(path, "serialNumber", STRING, "", null, NORMAL, "Serial number of the camera to open.");
			runtime.create(path, "busNumber", INT, "0", "0|255", NORMAL, "USB bus of the camera to open.");
			runtime.create(path, "devAddress", INT, "0", "0|255", NORMAL, "USB address of the camera to open.");
			runtime.create(path, "direction", STRING, "right", null, NORMAL, "Direction of the sweeping edge.");
			runtime.create(path, "_directionListOptions", STRING, "right,left", null, OWNED, "");
			runtime.create(path, "polarities", STRING, "ON,OFF", null, NORMAL, "Polarities of the events made.");
			runtime.create(path, "_polaritiesListOptionsMulti", STRING, "ON,OFF", null, OWNED, "");
			runtime.create(path, "speed", DOUBLE, "1.0", "0.1|10.0", NORMAL, "Speed of the sweeping edge.");
			runtime.create(path, "packetInterval", INT, "40", "10|1000", NORMAL, "Time between packets (ms).");
			runtime.create(path, "emitFrames", BOOL, "true", null, NORMAL, "Make frames.");
			runtime.create(path, "restart", BOOL, "false", null, NORMAL, "Start the sweep from the left again.");
			runtime.create(path, "_restartButton", STRING, "Restart", null, OWNED, "");
			runtime.create(path, "_priorityAttributes", STRING, "direction,speed", null, NORMAL, "");
			sensorOutputs();
		}

		@Override
		void changed(final String relative, final String key, final String value) {
			super.changed(relative, key, value);
			if ("restart".equals(key) && "true".equals(value)) {
				origin = System.currentTimeMillis();
				set("restart", "false");
			}
		}

		@Override
		void start() {
			work("camera", () -> {
				while (running) {
					final long now = System.currentTimeMillis();
					final double sweep = (now - origin) * Double.parseDouble(get("speed")) / 10;
					final int x = (int) ("left".equals(get("direction")) ? (SENSOR_WIDTH - 1) - (sweep % SENSOR_WIDTH)
						: sweep % SENSOR_WIDTH);
					final String polarities = get("polarities");
					runtime.emit(this, "events", events(now, x, polarities.contains("ON"), polarities.contains("OFF")));
					if ("true".equals(get("emitFrames"))) {
						runtime.emit(this, "frames", frame(now));
					}
					runtime.emit(this, "imu", imu(now));
					pause(Long.parseLong(get("packetInterval")));
				}
			});
		}

		/**
		 * A vertical edge at column x: ON events on even rows of it, OFF events on odd rows three
		 * columns behind.
		 */
		static byte[] events(final long millis, final int x, final boolean on, final boolean off) {
			final List<int[]> events = new ArrayList<>();
			for (int y = 0; y < SENSOR_HEIGHT; y += 2) {
				if (on) {
					events.add(new int[] { x, y, 1 });
				}
				if (off) {
					events.add(new int[] { Math.max(x - 3, 0), y + 1, 0 });
				}
			}
			final FlatBufferBuilder builder = new FlatBufferBuilder((events.size() * Event.SIZE) + 64);
			EventPacket.startElementsVector(builder, events.size());
			for (int i = events.size() - 1; i >= 0; i--) {
				Event.createEvent(builder, millis * 1000, events.get(i)[0], events.get(i)[1], events.get(i)[2] == 1);
			}
			final int packet = EventPacket.createEventPacket(builder, builder.endVector());
			EventPacket.finishSizePrefixedEventPacketBuffer(builder, packet);
			return (builder.sizedByteArray());
		}

		/**
		 * A grey diagonal gradient that moves with the clock.
		 */
		static byte[] frame(final long millis) {
			final byte[] pixels = new byte[SENSOR_WIDTH * SENSOR_HEIGHT];
			final int shift = (int) (millis / 20);
			for (int y = 0; y < SENSOR_HEIGHT; y++) {
				for (int x = 0; x < SENSOR_WIDTH; x++) {
					pixels[(y * SENSOR_WIDTH) + x] = (byte) (x + y + shift);
				}
			}
			final FlatBufferBuilder builder = new FlatBufferBuilder(pixels.length + 128);
			final int pixelsOffset = builder.createByteVector(pixels);
			Frame.finishSizePrefixedFrameBuffer(builder,
				Frame.createFrame(builder, millis * 1000, (byte) 0, SENSOR_WIDTH, SENSOR_HEIGHT, 0, 0, pixelsOffset));
			return (builder.sizedByteArray());
		}

		/**
		 * Samples of a camera lying still and turning slowly about its vertical axis.
		 */
		static byte[] imu(final long millis) {
			final int count = 4;
			final FlatBufferBuilder builder = new FlatBufferBuilder(count * IMU.SIZE + 64);
			IMUPacket.startElementsVector(builder, count);
			for (int i = count - 1; i >= 0; i--) {
				final long micros = (millis * 1000) + (i * 10000L);
				final float wobble = (float) Math.sin(micros / 1.0e6);
				IMU.createIMU(builder, micros, 30.0f, 0.05f * wobble, 0.0f, 1.0f, 0.0f, 10.0f * wobble, 20.0f);
			}
			final int packet = IMUPacket.createIMUPacket(builder, builder.endVector());
			IMUPacket.finishSizePrefixedIMUPacketBuffer(builder, packet);
			return (builder.sizedByteArray());
		}
	}

	/**
	 * Plays a recording: packets as dv_output_file wrote them, each to the output of its type. In the
	 * converter the file's bytes pass through unchanged.
	 */
	static final class InputFile extends Module {
		private static final Map<String, String> OUTPUTS = Map.of("EVTS", "events", "FRME", "frames", "IMUS", "imu");

		private volatile long seekTo = -1;

		InputFile(final DvRuntimeStandIn runtime, final String name) {
			super(runtime, name);
		}

		@Override
		void define() {
			super.define();
			runtime.create(path, "file", STRING, "", null, NORMAL, "Recording to play.");
			runtime.create(path, "_fileFileChooser", STRING, "OPEN", null, OWNED, "");
			runtime.create(path, "pause", BOOL, "false", null, NORMAL, "Pause playback.");
			runtime.create(path, "timeDelay", LONG, "10000", "1|100000000", NORMAL, "Delay between packets (µs).");
			// timeInterval is never read in this stub; only timeDelay paces playback.
			runtime.create(path, "timeInterval", LONG, "10000", "1|100000000", NORMAL, "Time span of a packet (µs).");
			runtime.create(path, "seek", LONG, "0", "0|0", NORMAL, "Packet to play next.");
			runtime.create(path, "fileSize", LONG, "0", null, OWNED, "Size of the file.");
			runtime.create(path, "processedSize", LONG, "0", null, OWNED, "Bytes played.");
			runtime.create(path, "_priorityAttributes", STRING, "file", null, NORMAL, "");
			sensorOutputs();
		}

		@Override
		void changed(final String relative, final String key, final String value) {
			super.changed(relative, key, value);
			if ("file".equals(key)) {
				final File file = new File(value);
				set("fileSize", Long.toString(file.length()));
				runtime.remove(path, "seek");
				runtime.create(path, "seek", LONG, "0", "0|" + Math.max(packetCount(file) - 1, 0), NORMAL,
					"Packet to play next.");
			}
			else if ("seek".equals(key)) {
				seekTo = Long.parseLong(value);
			}
		}

		private static long packetCount(final File file) {
			long count = 0;
			try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
				while (readPacket(in) != null) {
					count++;
				}
			}
			catch (final IOException e) {
				// Not a recording: nothing to seek in.
			}
			return (count);
		}

		/**
		 * Reads only bare size-prefixed packets as OutputFile here writes them; a real recording
		 * of this format begins with a version line and a header, which this does not skip.
		 */
		static byte[] readPacket(final DataInputStream in) throws IOException {
			final byte[] size = new byte[4];
			try {
				in.readFully(size);
			}
			catch (final EOFException e) {
				return (null);
			}
			final int length = ByteBuffer.wrap(size).order(ByteOrder.LITTLE_ENDIAN).getInt();
			if (length <= 0) {
				throw new IOException("Not a recording.");
			}
			final byte[] packet = new byte[length + 4];
			System.arraycopy(size, 0, packet, 0, 4);
			in.readFully(packet, 4, length);
			return (packet);
		}

		@Override
		void start() throws IOException {
			final File file = new File(get("file"));
			if (!file.canRead()) {
				throw new IOException(String.format("Cannot read file '%s'.", file));
			}
			set("processedSize", "0");
			work("playback", runtime.converter ? () -> passThrough(file) : () -> play(file));
		}

		private void passThrough(final File file) {
			long done = 0;
			try (InputStream in = new FileInputStream(file)) {
				final byte[] chunk = new byte[64 * 1024];
				int read;
				while (running && ((read = in.read(chunk)) > 0)) {
					runtime.emit(this, "events", java.util.Arrays.copyOf(chunk, read));
					done += read;
					set("processedSize", Long.toString(done));
				}
			}
			catch (final IOException e) {
				runtime.log("ERROR", name, "Reading failed: " + e.getMessage());
			}
			finish();
		}

		private void play(final File file) {
			long index = 0;
			long done = 0;
			try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
				byte[] packet;
				while (running && ((packet = readPacket(in)) != null)) {
					if (seekTo >= 0) {
						if (seekTo < index) {
							break;
						}
						if (seekTo > index++) {
							done += packet.length;
							continue;
						}
						seekTo = -1;
					}
					while (running && "true".equals(get("pause"))) {
						pause(50);
					}
					final String output = OUTPUTS.get(new String(packet, 8, 4, java.nio.charset.StandardCharsets.US_ASCII));
					if (output != null) {
						runtime.emit(this, output, packet);
					}
					done += packet.length;
					set("processedSize", Long.toString(done));
					// timeDelay is given in microseconds but slept in whole milliseconds, so 10000
					// gives 10 ms and any delay under 1000 still waits 1 ms.
					pause(Math.max(Long.parseLong(get("timeDelay")) / 1000, 1));
					index++;
				}
			}
			catch (final IOException e) {
				runtime.log("ERROR", name, "Playback failed: " + e.getMessage());
			}
			if (running && (seekTo >= 0)) {
				play(file);
				return;
			}
			finish();
		}

		private void finish() {
			runtime.endOfStream(this);
			if (running) {
				runtime.log("INFO", name, "End of file reached.");
				setRunning(false);
			}
		}
	}

	/**
	 * Records whatever reaches its inputs into a new file in its directory.
	 */
	static final class OutputFile extends Module {
		private OutputStream out;
		private long written;

		OutputFile(final DvRuntimeStandIn runtime, final String name) {
			super(runtime, name);
		}

		@Override
		void define() {
			super.define();
			runtime.create(path, "directory", STRING, System.getProperty("user.home"), null, NORMAL,
				"Folder to record into.");
			runtime.create(path, "_directoryFileChooser", STRING, "DIRECTORY", null, OWNED, "");
			runtime.create(path, "file", STRING, "", null, OWNED, "File being written.");
			runtime.create(path, "writtenDataSize", LONG, "0", null, OWNED, "Bytes written.");
			runtime.create(path, "_priorityAttributes", STRING, "directory", null, NORMAL, "");
			input("events", "EVTS");
			input("frames", "FRME");
			input("imu", "IMUS");
		}

		@Override
		void start() throws IOException {
			// Writes only the packets it receives, with no version line or header before them,
			// unlike a real file of this format.
			final File file = new File(get("directory"),
				"dvSave-" + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS").format(new Date()) + ".aedat4");
			synchronized (this) {
				out = new FileOutputStream(file);
				written = 0;
			}
			set("file", file.getAbsolutePath());
			set("writtenDataSize", "0");
		}

		@Override
		void receive(final String input, final byte[] packet) {
			final long total;
			synchronized (this) {
				if (out == null) {
					return;
				}
				try {
					out.write(packet);
				}
				catch (final IOException e) {
					runtime.log("ERROR", name, "Writing failed: " + e.getMessage());
					return;
				}
				written += packet.length;
				total = written;
			}
			set("writtenDataSize", Long.toString(total));
		}

		@Override
		synchronized void stop() {
			try {
				if (out != null) {
					out.close();
				}
			}
			catch (final IOException e) {
				runtime.log("ERROR", name, "Closing failed: " + e.getMessage());
			}
			out = null;
		}

		@Override
		void endOfStream() {
			if (runtime.converter) {
				setRunning(false);
			}
		}
	}

	/**
	 * Serves the packets of the output connected to output0 to every TCP client. Each client has its
	 * own sender and a short queue, so a client that stops reading loses packets and holds up no one.
	 */
	static final class TcpServer extends Module {
		private static final int QUEUE_LENGTH = 16;

		private final Map<SocketChannel, BlockingQueue<byte[]>> clients = new ConcurrentHashMap<>();
		private ServerSocketChannel server;

		TcpServer(final DvRuntimeStandIn runtime, final String name) {
			super(runtime, name);
		}

		@Override
		void define() {
			super.define();
			runtime.create(path, "portNumber", INT, "0", "0|65535", NORMAL, "Port to listen on, 0 for any.");
			// Stored but never read: packets go out as produced whatever it holds, where the
			// imitated server compresses them as set.
			runtime.create(path, "compression", STRING, "NONE", null, NORMAL, "Compression of the packets.");
			input("output0", "ANYT");
		}

		@Override
		boolean ready() {
			final String from = runtime.get(path + "inputs/output0/", "from");
			return ((from != null) && from.contains("["));
		}

		@Override
		void start() throws IOException {
			server = ServerSocketChannel.open();
			// Started again on the port it had, which its last clients may still hold.
			server.setOption(StandardSocketOptions.SO_REUSEADDR, true);
			server.bind(new InetSocketAddress(runtime.address, Integer.parseInt(get("portNumber"))));
			set("portNumber", Integer.toString(((InetSocketAddress) server.getLocalAddress()).getPort()));

			// Describe the source output, as outInfo/0/.
			final String from = runtime.get(path + "inputs/output0/", "from");
			final String source = "/mainloop/" + from.substring(0, from.indexOf('[')) + "/outputs/"
				+ from.substring(from.indexOf('[') + 1, from.length() - 1) + "/";
			final String type = runtime.get(source, "typeIdentifier");
			runtime.create(path + "outInfo/0/", "typeIdentifier", STRING, (type == null) ? "UNKN" : type, null, OWNED, "");
			for (final String size : new String[] { "sizeX", "sizeY" }) {
				final String value = runtime.get(source + "info/", size);
				runtime.create(path + "outInfo/0/info/", size, INT, (value == null) ? "0" : value, null, OWNED, "");
			}

			final ServerSocketChannel listening = server;
			work("server", () -> {
				try {
					while (true) {
						final SocketChannel client = listening.accept();
						final BlockingQueue<byte[]> queue = new ArrayBlockingQueue<>(QUEUE_LENGTH);
						clients.put(client, queue);
						work("sender", () -> send(client, queue));
					}
				}
				catch (final IOException e) {
					// Closed on stop.
				}
			});
		}

		private void send(final SocketChannel client, final BlockingQueue<byte[]> queue) {
			try {
				while (clients.containsKey(client)) {
					final byte[] packet = queue.poll(1, TimeUnit.SECONDS);
					final ByteBuffer buffer = ByteBuffer.wrap((packet == null) ? new byte[0] : packet);
					while (buffer.hasRemaining()) {
						client.write(buffer);
					}
				}
			}
			catch (final IOException | InterruptedException e) {
				clients.remove(client);
			}
		}

		@Override
		void receive(final String input, final byte[] packet) {
			for (final BlockingQueue<byte[]> queue : clients.values()) {
				queue.offer(packet);
			}
		}

		@Override
		void stop() {
			try {
				server.close();
				for (final SocketChannel client : clients.keySet()) {
					client.close();
				}
			}
			catch (final IOException e) {
				runtime.log("WARNING", name, "Closing failed: " + e.getMessage());
			}
			clients.clear();
		}
	}
}
