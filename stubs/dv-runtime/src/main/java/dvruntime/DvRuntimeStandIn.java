package dvruntime;

import com.evtator.dv.comm.fbs.ConfigActionData;
import com.google.flatbuffers.FlatBufferBuilder;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A stand-in for the processing runtime dv-runtime, a native server that is not available here. It
 * speaks the runtime's config protocol, serves its config tree (/system/, /system/logger/,
 * /system/modules/, /system/devices/, /mainloop/) and offers a few module libraries (see Module)
 * that make, play, record and serve data, so that every job of the program can run against it.
 * One lock serialises all config work.
 */
public final class DvRuntimeStandIn {
	static final byte BOOL = 0, INT = 1, LONG = 2, FLOAT = 3, DOUBLE = 4, STRING = 5;
	static final int NORMAL = 0, READ_ONLY = 1, NO_EXPORT = 2, IMPORTED = 4;
	static final int OWNED = READ_ONLY | NO_EXPORT;

	private static final byte CFG_ERROR = 0, PUT = 10, ADD_MODULE = 11, REMOVE_MODULE = 12, ADD_PUSH_CLIENT = 13,
		REMOVE_PUSH_CLIENT = 14, PUSH_MESSAGE_NODE = 15, PUSH_MESSAGE_ATTR = 16, DUMP_TREE = 17, DUMP_TREE_NODE = 18,
		DUMP_TREE_ATTR = 19, GET_CLIENT_ID = 20;
	private static final String[] TYPE_NAMES = { "bool", "int", "long", "float", "double", "string" };

	static final class Attr {
		final byte type;
		String value;
		String range;
		final int flags;
		final String description;

		Attr(final byte type, final String value, final String range, final int flags, final String description) {
			this.type = type;
			this.value = value;
			this.range = range;
			this.flags = flags;
			this.description = description;
		}
	}

	static final class ConfigNode {
		final String path;
		final Map<String, ConfigNode> children = new LinkedHashMap<>();
		final Map<String, Attr> attrs = new LinkedHashMap<>();

		ConfigNode(final String path) {
			this.path = path;
		}
	}

	private static final class Client {
		final SocketChannel channel;
		volatile boolean push = false;

		Client(final SocketChannel channel) {
			this.channel = channel;
		}

		synchronized void send(final byte[] message) {
			try {
				final ByteBuffer buffer = ByteBuffer.wrap(message);
				while (buffer.hasRemaining()) {
					channel.write(buffer);
				}
			}
			catch (final IOException e) {
				push = false;
			}
		}
	}

	final String address;
	final boolean converter;
	private final boolean console;
	private final ConfigNode root = new ConfigNode("/");
	private final Map<String, Module> modules = new LinkedHashMap<>();
	private final List<Client> clients = new CopyOnWriteArrayList<>();
	private final AtomicLong clientIds = new AtomicLong(1);

	private DvRuntimeStandIn(final String address, final boolean console, final boolean converter) {
		this.address = address;
		this.console = console;
		this.converter = converter;
	}

	public static void main(final String[] args) throws Exception {
		String address = "127.0.0.1";
		int port = 4040;
		boolean console = true;
		String config = null;
		for (int i = 0; i < (args.length - 1); i += 2) {
			switch (args[i]) {
				case "-i" -> address = args[i + 1];
				case "-p" -> port = Integer.parseInt(args[i + 1]);
				case "--console" -> console = !"0".equals(args[i + 1]);
				case "-c" -> config = args[i + 1];
				default -> throw new IllegalArgumentException("Unknown option " + args[i]);
			}
		}

		final ServerSocketChannel server = ServerSocketChannel.open();
		server.bind(new InetSocketAddress(address, port));

		final DvRuntimeStandIn runtime = new DvRuntimeStandIn(address, console, config != null);
		Thread.setDefaultUncaughtExceptionHandler((thread, error) -> runtime.log("ERROR", thread.getName(), error.toString()));
		runtime.buildTree();
		if (config != null) {
			runtime.loadConfig(Files.readString(Path.of(config)));
		}
		runtime.log("INFO", "Runtime", String.format("Stand-in runtime listening on %s:%d.", address, port));

		while (true) {
			final Client client = new Client(server.accept());
			runtime.clients.add(client);
			new Thread(() -> runtime.serve(client), "client").start();
		}
	}

	// The tree.

	private void buildTree() {
		create("/system/", "running", BOOL, "true", null, NORMAL | NO_EXPORT, "Keep the runtime running.");
		// A fixed version string, where the runtime this imitates reports the version it was built
		// as.
		create("/system/", "version", STRING, "1.6.2-standin", null, OWNED, "Runtime version.");
		create("/system/", "physicalMemory", LONG, Long.toString(physicalMemory()), null, OWNED, "Memory of the host.");
		create("/system/", "systemService", BOOL, "false", null, OWNED, "Runs as a system service.");
		create("/system/logger/", "lastLogMessage", STRING, "", null, OWNED, "Last log line.");
		create("/system/modules/", "updateModulesInformation", BOOL, "false", null, NORMAL | NO_EXPORT,
			"Discover the module libraries.");
		create("/system/modules/", "modulesSearchPath", STRING,
			System.getenv().getOrDefault("DV_MODULES_PATH", ""), null, NORMAL, "Extra module folders, '|'-separated.");
		create("/system/devices/", "updateAvailableDevices", BOOL, "false", null, NORMAL | NO_EXPORT,
			"Discover the cameras.");
		create("/mainloop/", "_guiSupport", STRING, "", null, NORMAL, "");
	}

	/**
	 * Off Linux, or without a MemTotal line, this reports the JVM's heap limit rather than the
	 * host memory that the attribute describes.
	 */
	private static long physicalMemory() {
		try {
			for (final String line : Files.readAllLines(Path.of("/proc/meminfo"))) {
				if (line.startsWith("MemTotal:")) {
					return (Long.parseLong(line.replaceAll("\\D", "")) * 1024);
				}
			}
		}
		catch (final IOException | NumberFormatException e) {
			// Fall back below.
		}
		return (Runtime.getRuntime().maxMemory());
	}

	private ConfigNode find(final String path) {
		ConfigNode node = root;
		for (final String element : path.substring(1).split("/")) {
			if (!element.isEmpty()) {
				node = node.children.get(element);
				if (node == null) {
					return (null);
				}
			}
		}
		return (node);
	}

	synchronized ConfigNode node(final String path) {
		ConfigNode node = root;
		for (final String element : path.substring(1).split("/")) {
			if (element.isEmpty()) {
				continue;
			}
			ConfigNode child = node.children.get(element);
			if (child == null) {
				child = new ConfigNode(node.path + element + "/");
				node.children.put(element, child);
				pushAll(message(PUSH_MESSAGE_NODE, 0, (byte) 0, (byte) 0, child.path, null, (byte) -1, null, null, 0, null));
			}
			node = child;
		}
		return (node);
	}

	static String defaultRange(final byte type) {
		return switch (type) {
			case INT -> Integer.MIN_VALUE + "|" + Integer.MAX_VALUE;
			case LONG -> Long.MIN_VALUE + "|" + Long.MAX_VALUE;
			case FLOAT, DOUBLE -> "-1.0E10|1.0E10";
			case STRING -> "0|65535";
			default -> "0|0";
		};
	}

	synchronized void create(final String path, final String key, final byte type, final String value, final String range,
		final int flags, final String description) {
		final Attr attr = new Attr(type, value, (range == null) ? defaultRange(type) : range, flags, description);
		node(path).attrs.put(key, attr);
		pushAll(message(PUSH_MESSAGE_ATTR, 0, (byte) 0, (byte) 0, path, key, type, value, attr.range, flags, description));
	}

	synchronized void remove(final String path, final String key) {
		final ConfigNode node = find(path);
		final Attr attr = (node == null) ? null : node.attrs.remove(key);
		if (attr != null) {
			pushAll(message(PUSH_MESSAGE_ATTR, 0, (byte) 0, (byte) 2, path, key, attr.type, attr.value, null, 0, null));
		}
	}

	synchronized void update(final String path, final String key, final String value) {
		final ConfigNode node = find(path);
		final Attr attr = (node == null) ? null : node.attrs.get(key);
		if (attr != null) {
			attr.value = value;
			pushAll(message(PUSH_MESSAGE_ATTR, 0, (byte) 0, (byte) 1, path, key, attr.type, value, null, 0, null));
		}
	}

	synchronized String get(final String path, final String key) {
		final ConfigNode node = find(path);
		final Attr attr = (node == null) ? null : node.attrs.get(key);
		return ((attr == null) ? null : attr.value);
	}

	synchronized List<String> childNames(final String path) {
		final ConfigNode node = find(path);
		return ((node == null) ? List.of() : new ArrayList<>(node.children.keySet()));
	}

	synchronized void removeNode(final String path) {
		final ConfigNode node = find(path);
		if (node != null) {
			final String[] elements = path.split("/");
			find(path.substring(0, path.length() - elements[elements.length - 1].length() - 1)).children
				.remove(elements[elements.length - 1]);
			pushAll(message(PUSH_MESSAGE_NODE, 0, (byte) 1, (byte) 0, path, null, (byte) -1, null, null, 0, null));
		}
	}

	void log(final String level, final String tag, final String text) {
		final String line = String.format("%s: %s: %s: %s",
			new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), level, tag, text);
		if (console) {
			System.out.println(line);
		}
		update("/system/logger/", "lastLogMessage", line);
	}

	// Modules.

	synchronized List<Module> runningModules() {
		final List<Module> running = new ArrayList<>();
		for (final Module module : modules.values()) {
			if (module.running) {
				running.add(module);
			}
		}
		return (running);
	}

	/**
	 * Hands a framed packet made by one module's output to every running module whose input is
	 * connected to it ("module[output]").
	 */
	void emit(final Module source, final String output, final byte[] packet) {
		final String from = source.name + "[" + output + "]";
		for (final Module module : runningModules()) {
			for (final String input : childNames(module.path + "inputs/")) {
				if (from.equals(get(module.path + "inputs/" + input + "/", "from"))) {
					module.receive(input, packet);
				}
			}
		}
	}

	void endOfStream(final Module source) {
		for (final Module module : runningModules()) {
			for (final String input : childNames(module.path + "inputs/")) {
				final String from = get(module.path + "inputs/" + input + "/", "from");
				if ((from != null) && from.startsWith(source.name + "[")) {
					module.endOfStream();
					break;
				}
			}
		}
	}

	private synchronized String addModule(final String name, final String library) {
		if (!name.matches("[a-zA-Z-_\\d\\.]+") || modules.containsKey(name)) {
			return (String.format("Module name '%s' is invalid or in use.", name));
		}
		final Module module = Module.create(this, name, library);
		if (module == null) {
			return (String.format("Module library '%s' not found.", library));
		}
		modules.put(name, module);
		module.define();
		create(module.path, "moduleLibrary", STRING, library, null, READ_ONLY, "Library of this module.");
		log("INFO", name, String.format("Module added from library '%s'.", library));
		return (null);
	}

	private synchronized String removeModule(final String name) {
		final Module module = modules.remove(name);
		if (module == null) {
			return (String.format("Module '%s' does not exist.", name));
		}
		module.setRunning(false);
		removeNode(module.path);
		log("INFO", name, "Module removed.");
		return (null);
	}

	synchronized Module module(final String name) {
		return (modules.get(name));
	}

	/**
	 * Builds /mainloop/ from a document in the program's project format (the converter's config).
	 */
	private synchronized void loadConfig(final String xml) throws Exception {
		final Element mainloop = DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new org.xml.sax.InputSource(new java.io.StringReader(xml))).getDocumentElement();
		for (final Element moduleElement : elements(mainloop, "node")) {
			final String name = moduleElement.getAttribute("name");
			for (final Element attr : elements(moduleElement, "attr")) {
				if ("moduleLibrary".equals(attr.getAttribute("key"))) {
					addModule(name, attr.getAttribute("value"));
				}
			}
			applyConfig("/mainloop/" + name + "/", moduleElement);
		}
	}

	private void applyConfig(final String path, final Element element) {
		for (final Element attr : elements(element, "attr")) {
			final ConfigNode node = find(path);
			final Attr existing = (node == null) ? null : node.attrs.get(attr.getAttribute("key"));
			if ((existing != null) && ((existing.flags & READ_ONLY) == 0)) {
				existing.value = attr.getAttribute("value");
			}
		}
		for (final Element child : elements(element, "node")) {
			applyConfig(path + child.getAttribute("name") + "/", child);
		}
	}

	private static List<Element> elements(final Element parent, final String tag) {
		final List<Element> found = new ArrayList<>();
		for (Node item = parent.getFirstChild(); item != null; item = item.getNextSibling()) {
			if ((item instanceof Element) && tag.equals(((Element) item).getTagName())) {
				found.add((Element) item);
			}
		}
		return (found);
	}

	// Discovery.

	private void discoverModules() {
		// Lists only the four libraries built into Module, with made-up paths under modules, and
		// never reads modulesSearchPath, where the imitated runtime finds its module libraries by
		// searching folders on disk.
		for (final String library : Module.LIBRARIES.keySet()) {
			final String path = "/system/modules/" + library + "/";
			if (find(path) == null) {
				create(path, "description", STRING, Module.LIBRARIES.get(library), null, OWNED, "");
				create(path, "path", STRING, new File("modules", library).getPath(), null, OWNED, "");
				create(path, "version", INT, "1", null, OWNED, "");
				create(path, "alternativePaths", STRING, "", null, OWNED, "");
			}
		}
		log("INFO", "Modules", String.format("Found %d module libraries.", Module.LIBRARIES.size()));
	}

	private void discoverDevices() {
		// Always reports one camera with a fixed serial number, bus and address, whatever is
		// connected, where the imitated runtime lists the cameras it actually finds.
		final String path = "/system/devices/davis_" + Module.CAMERA_SERIAL + "/";
		if (find(path) == null) {
			create(path, "OpenWithModule", STRING, "dv_davis", null, OWNED, "");
			create(path, "SerialNumber", STRING, Module.CAMERA_SERIAL, null, OWNED, "");
			create(path, "USBBusNumber", INT, "1", null, OWNED, "");
			create(path, "USBDeviceAddress", INT, "4", null, OWNED, "");
		}
		log("INFO", "Devices", "Found 1 camera (stand-in).");
	}

	// The protocol.

	private void serve(final Client client) {
		final ByteBuffer size = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
		try {
			while (true) {
				size.clear();
				readFully(client.channel, size);
				final ByteBuffer body = ByteBuffer.allocate(size.getInt(0));
				readFully(client.channel, body);
				body.flip();
				handle(client, ConfigActionData.getRootAsConfigActionData(body));
			}
		}
		catch (final IOException e) {
			clients.remove(client);
			try {
				client.channel.close();
			}
			catch (final IOException ignored) {
				// Gone already.
			}
		}
	}

	private static void readFully(final SocketChannel channel, final ByteBuffer buffer) throws IOException {
		while (buffer.hasRemaining()) {
			if (channel.read(buffer) < 0) {
				throw new IOException("Connection closed.");
			}
		}
	}

	private synchronized void handle(final Client client, final ConfigActionData request) {
		final long id = request.id();
		switch (request.action()) {
			case GET_CLIENT_ID -> client.send(reply(GET_CLIENT_ID, clientIds.getAndIncrement(), null));
			case ADD_PUSH_CLIENT -> {
				client.send(reply(ADD_PUSH_CLIENT, 0, null));
				client.push = true;
			}
			case REMOVE_PUSH_CLIENT -> {
				client.push = false;
				client.send(reply(REMOVE_PUSH_CLIENT, 0, null));
			}
			case DUMP_TREE -> {
				dump(client, root);
				client.send(reply(DUMP_TREE, 0, null));
			}
			case ADD_MODULE -> {
				final String error = addModule(request.node(), request.key());
				client.send((error == null) ? reply(ADD_MODULE, id, null) : reply(CFG_ERROR, id, error));
			}
			case REMOVE_MODULE -> {
				final String error = removeModule(request.node());
				client.send((error == null) ? reply(REMOVE_MODULE, id, null) : reply(CFG_ERROR, id, error));
			}
			case PUT -> put(client, request);
			default -> client.send(reply(CFG_ERROR, id, "Unsupported action."));
		}
	}

	private void dump(final Client client, final ConfigNode node) {
		client.send(message(DUMP_TREE_NODE, 0, (byte) 0, (byte) 0, node.path, null, (byte) -1, null, null, 0, null));
		node.attrs.forEach((key, attr) -> client.send(message(DUMP_TREE_ATTR, 0, (byte) 0, (byte) 0, node.path, key,
			attr.type, attr.value, attr.range, attr.flags, attr.description)));
		for (final ConfigNode child : node.children.values()) {
			dump(client, child);
		}
	}

	private void put(final Client client, final ConfigActionData request) {
		final String path = request.node();
		final String key = request.key();
		final String value = request.value();
		final boolean imported = (request.flags() & IMPORTED) != 0;
		final ConfigNode node = (path == null) ? null : find(path);
		final Attr attr = (node == null) ? null : node.attrs.get(key);

		String error = null;
		if (node == null) {
			error = String.format("Node '%s' does not exist.", path);
		}
		else if ((attr == null) && !imported) {
			error = String.format("Attribute '%s' does not exist in '%s'.", key, path);
		}
		else if ((attr != null) && (attr.type != request.type())) {
			error = String.format("Attribute '%s' is of type %s.", key, TYPE_NAMES[attr.type]);
		}
		else if ((attr != null) && ((attr.flags & READ_ONLY) != 0) && !(imported && attr.value.equals(value))) {
			error = String.format("Attribute '%s' is read-only.", key);
		}
		if (error != null) {
			client.send(reply(CFG_ERROR, request.id(), error));
			return;
		}

		final boolean modified = (attr != null) && ((attr.flags & READ_ONLY) == 0);
		if (attr == null) {
			create(path, key, request.type(), value, null, NORMAL, "");
		}
		else if (modified) {
			update(path, key, value);
		}
		client.send(reply(PUT, request.id(), null));
		if (modified) {
			changed(path, key, value);
		}
	}

	private void changed(final String path, final String key, final String value) {
		final boolean on = "true".equals(value);
		if ("/system/".equals(path) && "running".equals(key) && !on) {
			shutdown();
		}
		else if ("/system/modules/".equals(path) && "updateModulesInformation".equals(key) && on) {
			discoverModules();
			update(path, key, "false");
		}
		else if ("/system/devices/".equals(path) && "updateAvailableDevices".equals(key) && on) {
			discoverDevices();
			update(path, key, "false");
		}
		else if (path.startsWith("/mainloop/") && (path.split("/").length > 2)) {
			final Module module = modules.get(path.split("/")[2]);
			if (module != null) {
				module.changed(path.substring(module.path.length()), key, value);
			}
		}
	}

	private void shutdown() {
		log("INFO", "Runtime", "Shutting down.");
		for (final Module module : modules.values()) {
			module.setRunning(false);
		}
		for (final Client client : clients) {
			try {
				client.channel.close();
			}
			catch (final IOException ignored) {
				// Closing anyway.
			}
		}
		System.exit(0);
	}

	private void pushAll(final byte[] message) {
		for (final Client client : clients) {
			if (client.push) {
				client.send(message);
			}
		}
	}

	private static byte[] reply(final byte action, final long id, final String value) {
		return (message(action, id, (byte) 0, (byte) 0, null, null, (byte) -1, value, null, 0, null));
	}

	private static byte[] message(final byte action, final long id, final byte nodeEvents, final byte attrEvents,
		final String node, final String key, final byte type, final String value, final String range, final int flags,
		final String description) {
		final FlatBufferBuilder builder = new FlatBufferBuilder(256);
		final int nodeOffset = (node == null) ? 0 : builder.createString(node);
		final int keyOffset = (key == null) ? 0 : builder.createString(key);
		final int valueOffset = (value == null) ? 0 : builder.createString(value);
		final int rangeOffset = (range == null) ? 0 : builder.createString(range);
		final int descriptionOffset = (description == null) ? 0 : builder.createString(description);
		final int offset = ConfigActionData.createConfigActionData(builder, action, nodeEvents, attrEvents, id, nodeOffset,
			keyOffset, type, valueOffset, rangeOffset, flags, descriptionOffset);
		ConfigActionData.finishSizePrefixedConfigActionDataBuffer(builder, offset);
		return (builder.sizedByteArray());
	}
}
