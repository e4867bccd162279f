package com.evtator.dv.comm;

import com.google.flatbuffers.FlatBufferBuilder;
import com.evtator.dv.comm.fbs.ConfigAction;
import com.evtator.dv.comm.fbs.ConfigActionData;
import com.evtator.dv.comm.fbs.ConfigAttributeEvents;
import com.evtator.dv.comm.fbs.ConfigNodeEvents;
import com.evtator.dv.comm.fbs.ConfigType;
import com.evtator.dv.config.DvConfigNode;
import com.evtator.dv.config.DvConfigNodeReadOnly;
import com.evtator.dv.config.DvConfigTree;
import com.evtator.dv.config.DvConfigTreeImmuStruct;
import com.evtator.dv.config.RequestTrackingObject;
import com.evtator.dv.data.ResizableByteBuffer;
import com.evtator.dv.util.EnvConfig;
import com.evtator.dv.util.Promise;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ClosedByInterruptException;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Deque;
import java.util.EnumSet;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

import org.xml.sax.SAXException;

/**
 * Internal representation of the connection to the cAER server and
 * the configuration tree. Connects to a TCP port (from now on just 'port') cAER
 * exposes and uses it to send and receive configuration commands.
 * Manages the global configuration tree and provides methods to import and
 * export modules and module configuration.
 */
public final class DvCommunication {
	private static final Logger log = Logger.getLogger(DvCommunication.class.getName());

	public static final String DEFAULT_IP = "127.0.0.1";

	public static final int DEFAULT_PORT = 4040;

	/**
	 * Used both for the TCP connect and for the client ID wait.
	 */
	public static final int DEFAULT_TIMEOUT = 10000; // Milliseconds

	private static final int INITIAL_BUFFER_SIZE = 8 * 1024; // 8k

	private static final int MESSAGE_SIZE_PREFIX_LENGTH = 4; // bytes

	// Definitions for special global counters with special lookupStrings.
	private static final String CONF_ADD_MODULE = "ADD_MODULE";

	private static final String CONF_REMOVE_MODULE = "REMOVE_MODULE";

	private static final String CONF_PUT_ATTR = "PUT_ATTR";

	/**
	 * For example, node "/mainloop/a/" and key "x" give "PUT_ATTR|/mainloop/a/|x|" followed by the
	 * type name. The same key with another type gets its own counter.
	 */
	private static String getPutAttributeConfirmerKey(final String node, final String key,
		final DvConfigTree.ValueType type) {
		return (String.format("%s|%s|%s|%s", CONF_PUT_ATTR, node, key, type.toString()));
	}

	// Keep track of local/remote changes, to be able to filter out remote ones,
	// so that the callbacks work. Indicated local change == remote change needed.
	private static final ThreadLocal<Boolean> remoteChange = new ThreadLocal<>();

	// Server-assigned ID.
	private final long clientID;

	private final SocketChannel netSocket;

	private final DvConfigTree configTree;

	private final AtomicLong configIDGenerator;

	/**
	 * Counts unconfirmed requests per lookup string: the two module keys plus one per attribute
	 * key.
	 */
	private final ConcurrentMap<String, AtomicInteger> configConfirmer;

	/**
	 * FIFO of sent requests, appended by the request methods and consumed from the front by the
	 * push thread.
	 */
	private final Deque<RequestTrackingObject> configTracker;

	private final PushThread pushThread;

	private final FlatBufferBuilder builder;

	/**
	 * Covers only outgoing logging. setDebug also sets the push thread's own flag.
	 */
	private final AtomicBoolean debug = new AtomicBoolean(false);

	/**
	 * Default constructor that connects to localhost:4040.
	 *
	 * @throws java.io.IOException error connecting to server.
	 * @throws java.util.concurrent.TimeoutException communication timeout.
	 */
	public DvCommunication(final Runnable onDisconnectRun) throws IOException, TimeoutException {
		this(DEFAULT_IP, DEFAULT_PORT, onDisconnectRun);
	}

	/**
	 * Constructor with server address and port specification.
	 *
	 * @param address the IP address.
	 * @param port the TCP port.
	 *
	 * @throws java.io.IOException error connecting to server.
	 * @throws java.util.concurrent.TimeoutException communication timeout.
	 */
	public DvCommunication(final String address, final int port, final Runnable onDisconnectRun) throws IOException,
		TimeoutException {
		// Open net connection.
		netSocket = SocketChannel.open();
		try {
			netSocket.socket().connect(new InetSocketAddress(address, port), DEFAULT_TIMEOUT);

			builder = new FlatBufferBuilder(INITIAL_BUFFER_SIZE);

			// Obtain client ID from server, also to test connection.
			ConfigActionData.startConfigActionData(builder);
			ConfigActionData.addAction(builder, ConfigAction.GET_CLIENT_ID);
			writeMessage();

			// The read runs on its own thread so that FutureTask.get can apply DEFAULT_TIMEOUT. On
			// timeout the outer catch closes the channel, which ends the blocked read.
			final FutureTask<ConfigActionData> initialID = new FutureTask<>(() -> readMessage(
				new ResizableByteBuffer(128), netSocket));
			new Thread(initialID).start();

			ConfigActionData message;
			try {
				message = initialID.get(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);
			}
			catch (InterruptedException | ExecutionException e) {
				// Wrapped so that the outer catch also closes the socket for these failures.
				throw new RuntimeException(e);
			}
			clientID = message.id();

			// Start request ID counter at 1.
			configIDGenerator = new AtomicLong(1);

			// Prepare config tracker.
			configTracker = new ConcurrentLinkedDeque<>();

			// Prepare config change confirmer.
			configConfirmer = new ConcurrentHashMap<>();

			// Special confirmation counters for module add/remove operations.
			configConfirmer.put(CONF_ADD_MODULE, new AtomicInteger());
			configConfirmer.put(CONF_REMOVE_MODULE, new AtomicInteger());

			// Build local tree.
			configTree = new DvConfigTree();
			// Runs before the push thread exists, so this thread is the only reader of the socket
			// during the dump.
			this.buildTree();
		}
		catch (final IOException | TimeoutException | RuntimeException e) {
			// The connection is of no use once the handshake failed.
			netSocket.close();
			throw e;
		}

		// Global callback for all changes (all local, not remote).
		configTree.globalAttributeListenerSet((node, event, key, type, value) -> {
			if (event != DvConfigNode.AttributeListener.AttributeEvents.MODIFIED) {
				return null;
			}
			// The ThreadLocal is null on threads that never set it, and such changes count as
			// local.
			if ((remoteChange.get() != null) && remoteChange.get()) {
				// Remote change! Don't loop back.
				return null;
			}

			// Transfer update to remote.
			putAttribute(node.getPath(), key, value, false);

			return null;
		});

		// Start push thread.
		pushThread = new PushThread(this, onDisconnectRun);
		// Started last. From here on, the push thread is the only reader of netSocket.
		pushThread.start();
	}

	/**
	 * Enable or disable debugging messages.
	 *
	 * @param debug true or false to enable or disable.
	 */
	public void setDebug(final boolean debug) {
		pushThread.setDebug(debug);
		this.debug.set(debug);
	}

	/**
	 * Return the immutable configuration tree that represents the data structure
	 * from cAER.
	 *
	 * @return the configuration tree.
	 */
	public DvConfigTreeImmuStruct getConfigTree() {
		return (configTree);
	}

	/**
	 * Close the connection to the cAER server.
	 */
	public synchronized void close() {
		try {
			// Tell the server to end the session; the push thread stops on its answer.
			ConfigActionData.startConfigActionData(builder);
			ConfigActionData.addAction(builder, ConfigAction.REMOVE_PUSH_CLIENT);
			writeMessage();
		}
		catch (final IOException e) {
			// Ignore.
		}

		try {
			// Wait for thread to finish, sync point.
			pushThread.join();
		}
		catch (final InterruptedException e) {
			// Ignore.
		}

		try {
			netSocket.close();
		}
		catch (final IOException e) {
			throw new RuntimeException("Socket closure failed", e);
		}

		// Drop the local configuration tree.
		configTree.getRoot().removeNode();
	}

	/**
	 * Get the server-assigned client ID for the current connection.
	 *
	 * @return the current client ID.
	 */
	public long getClientID() {
		return (clientID);
	}

	/**
	 * Export the complete configuration tree that describes the current main loop.
	 *
	 * Result is in XML format that can be read back by a call to
	 * importMainloop().
	 *
	 * @return an XML string representing the current configuration tree.
	 */
	public synchronized String exportMainloop() {
		final DvConfigNode mainloop = configTree.getNodeExisting("/mainloop/");

		// Export to string.
		return (mainloop.exportSubTreeToXML());
	}

	/**
	 * Clear out the current main loop completely. All modules will be removed.
	 */
	public synchronized void clearMainloop() {
		final DvConfigNode mainloopNode = configTree.getNodeExisting("/mainloop/");
		final List<Promise> resultList = new ArrayList<>();

		// Remove all modules.
		for (final DvConfigNode child : mainloopNode.getChildren()) {
			resultList.add(removeModule(child.getName()));
		}

		try {
			// Updated config on server side, wait for completion.
			Promise.all(resultList).waitForCompletion(
				EnvConfig.get("mainloop_clear_timeout", 20_000, Integer.class));
		}
		catch (final TimeoutException e) {
			throw new RuntimeException("Clearing out main loop timed out.", e);
		}
	}

	/**
	 * Reset the tree to the state contained in an XML-format string.
	 * This completely overrides the current configuration data in the server.
	 *
	 * @param is an XML-format string to be parsed.
	 *
	 * @throws SAXException error parsing/converting XML file.
	 * @throws IOException error creating XML file or XML schema.
	 */
	public synchronized void importMainloop(final String is) throws SAXException, IOException {
		// Parse XML into a temporary configuration tree first.
		final DvConfigTree tempTree = new DvConfigTree();

		// Parse given XML into temporary config tree.
		tempTree.getNode("/mainloop/").importSubTreeFromXML(is, true);

		// The XML is parsed into a separate tree first, so a parse error throws before
		// clearMainloop changes anything on the server.
		final DvConfigNode mainloopTempNode = tempTree.getNodeExisting("/mainloop/");

		// Remove all old modules.
		clearMainloop();

		// Now, add all new modules.
		final List<Promise> resultList = new ArrayList<>();

		for (final DvConfigNode child : mainloopTempNode.getChildren()) {
			resultList.add(addModule(child.getName(), child.getString("moduleLibrary")));
		}

		// Wait for mainloop update to be complete.
		try {
			// Updated config on server side, wait for completion.
			Promise.all(resultList).waitForCompletion(
				EnvConfig.get("mainloop_fill_timeout", 10_000, Integer.class));

			// If there are any failures when adding modules, then we abort.
			if (Promise.anyFailed(resultList)) {
				throw new RuntimeException("Some modules could not be added");
			}
		}
		catch (final TimeoutException e) {
			throw new RuntimeException(
				"Adding of the modules to the mainloop timed out. Some modules were not added.");
		}
		catch (final RuntimeException e) {
			throw new RuntimeException("Some modules could not be added");
		}
		finally {
			// Configuration is only applied to modules that exist in the current tree.
			// Values are sent to the server explicitly, so the global listener is
			// suppressed meanwhile.
			remoteChange.set(true);

			// Apply all _but_ the running state first.
			applyModuleConfigToOtherTree(mainloopTempNode, false);

			// Now apply the running state only.
			applyModuleConfigToOtherTree(mainloopTempNode, true);

			// Go back to local changes for the callbacks.
			remoteChange.set(false);
		}
	}

	/**
	 * Recurses over the imported tree. A module node missing from the current tree is skipped
	 * together with its whole subtree; non-module nodes are always visited.
	 */
	private synchronized void applyModuleConfigToOtherTree(final DvConfigNodeReadOnly mainloopTempNode,
		final boolean applyRunning) {
		// Current tree does not have this module, skip it and its children.
		if (mainloopTempNode.isModuleNode() && !configTree.existsNode(mainloopTempNode.getPath())) {
			return;
		}

		for (final String key : mainloopTempNode.getAttributeKeys()) {
			// If we're supposed to apply the run state only, ignore anything else.
			if ((applyRunning && key.equals("running")) || (!applyRunning && !key.equals("running"))) {
				importAttribute(mainloopTempNode.getPath(), key,
					mainloopTempNode.getAttribute(key, mainloopTempNode.getAttributeType(key)));
			}
		}

		// Check all children recursively.
		for (final DvConfigNodeReadOnly child : mainloopTempNode.getChildrenRO()) {
			applyModuleConfigToOtherTree(child, applyRunning);
		}
	}

	/**
	 * The counter must exist before putAttribute, which only looks it up.
	 */
	private synchronized void importAttribute(final String nodePath, final String attributeName,
		final DvConfigTree.ValueContainer importValue) {
		// Register confirmer, then set value.
		configConfirmer.putIfAbsent(getPutAttributeConfirmerKey(nodePath, attributeName,
			importValue.getType()), new AtomicInteger());

		// Only put existing attributes into the local tree.
		if (configTree.getNode(nodePath).attributeExists(attributeName, importValue.getType())) {
			try {
				configTree.getNode(nodePath).putAttribute(attributeName, importValue);
			}
			catch (final UnsupportedOperationException e) {
				// Ignore modification exceptions here, in case the new configuration
				// has an attribute that's read-only and the old doesn't.
			}
		}

		// Send the value to the server, marked as imported.
		putAttribute(nodePath, attributeName, importValue, true);
	}

	/**
	 * Add a new module given the name of the module (used to identify the object)
	 * and the shared object environment (usually filename without extension)
	 * containing the module code to be added.
	 *
	 * @param moduleName the name of the module, that identifies it.
	 * @param libraryName the shared object environment containing the module code.
	 */
	public synchronized Promise addModule(final String moduleName, final String libraryName) {
		// IDs start at 1 and are unique per connection. Confirmations carry them back.
		final long ID = configIDGenerator.getAndIncrement();
		final String actionCounterIndexString = CONF_ADD_MODULE;
		final AtomicInteger actionCounter = configConfirmer.get(actionCounterIndexString);

		final Promise ret = new Promise();

		actionCounter.getAndIncrement();
		configTracker.addLast(new RequestTrackingObject<>(ID, actionCounterIndexString, ret));

		try {
			// FlatBuffers strings must be created before startConfigActionData opens the table.
			final int moduleNameFB = builder.createString(moduleName);
			final int libraryNameFB = builder.createString(libraryName);

			ConfigActionData.startConfigActionData(builder);
			ConfigActionData.addAction(builder, ConfigAction.ADD_MODULE);
			ConfigActionData.addId(builder, ID);
			ConfigActionData.addNode(builder, moduleNameFB);
			ConfigActionData.addKey(builder, libraryNameFB);
			writeMessage();
		}
		catch (final IOException e) {
			// Error!
			actionCounter.getAndDecrement();
			configTracker.removeLast();

			// Mark current result as failed.
			ret.fail();
		}

		return (ret);
	}

	/**
	 * Remove a module given the name of the module (used to identify the object).
	 *
	 * @param moduleName the name of the module to be removed.
	 */
	public synchronized Promise removeModule(final String moduleName) {
		final long ID = configIDGenerator.getAndIncrement();
		final String actionCounterIndexString = CONF_REMOVE_MODULE;
		final AtomicInteger actionCounter = configConfirmer.get(actionCounterIndexString);

		final Promise ret = new Promise();

		actionCounter.getAndIncrement();
		configTracker.addLast(new RequestTrackingObject<>(ID, actionCounterIndexString, ret));

		try {
			final int moduleNameFB = builder.createString(moduleName);

			ConfigActionData.startConfigActionData(builder);
			ConfigActionData.addAction(builder, ConfigAction.REMOVE_MODULE);
			ConfigActionData.addId(builder, ID);
			ConfigActionData.addNode(builder, moduleNameFB);
			writeMessage();
		}
		catch (final IOException e) {
			// Error!
			actionCounter.getAndDecrement();
			configTracker.removeLast();

			// Mark current result as failed.
			ret.fail();
		}

		return (ret);
	}

	private synchronized Promise putAttribute(final String nodePath, final String key,
		final DvConfigTree.ValueContainer value, final boolean fromImport) {
		final long ID = configIDGenerator.getAndIncrement();
		final String actionCounterIndexString = getPutAttributeConfirmerKey(nodePath, key,
			value.getType());
		final AtomicInteger actionCounter = configConfirmer.get(actionCounterIndexString);

		final Promise ret = new Promise();

		// The counter and tracker entry are registered before the write, because the push thread
		// may process the confirmation as soon as the bytes are sent.
		actionCounter.getAndIncrement();
		configTracker.addLast(new RequestTrackingObject<>(ID, actionCounterIndexString, ret));

		try {
			final int nodePathFB = builder.createString(nodePath);
			final int keyFB = builder.createString(key);
			final int valueFB = builder.createString(value.toString());

			ConfigActionData.startConfigActionData(builder);
			ConfigActionData.addAction(builder, ConfigAction.PUT);
			ConfigActionData.addId(builder, ID);
			ConfigActionData.addNode(builder, nodePathFB);
			ConfigActionData.addKey(builder, keyFB);
			ConfigActionData.addType(builder, (byte) value.getType().getCode());
			ConfigActionData.addValue(builder, valueFB);
			// The IMPORTED flag is only set on the import path.
			if (fromImport) {
				ConfigActionData.addFlags(builder, DvConfigTree.ConfigFlags.IMPORTED.getCode());
			}
			writeMessage();
		}
		catch (final IOException e) {
			// Error!
			actionCounter.getAndDecrement();
			// removeLast drops this call's own entry: every method that appends is synchronized on
			// this, and the push thread only removes from the front.
			configTracker.removeLast();

			// Mark current result as failed.
			ret.fail();
		}

		return (ret);
	}

	private void buildTree() throws IOException {
		final ResizableByteBuffer buf = new ResizableByteBuffer(INITIAL_BUFFER_SIZE);

		// Add client as PUSH listener.
		ConfigActionData.startConfigActionData(builder);
		// The client subscribes before requesting the dump, so changes made during the dump still
		// arrive, as push messages.
		ConfigActionData.addAction(builder, ConfigAction.ADD_PUSH_CLIENT);
		writeMessage();

		// The first reply after subscribing must be the subscription confirmation.
		if (readMessage(buf, netSocket).action() != ConfigAction.ADD_PUSH_CLIENT) {
			throw new IOException("Failed to add PUSH client.");
		}

		// Build config tree copy. Start by getting all nodes and attributes, then
		// apply the PUSH notifications that arrive in the meantime.
		ConfigActionData.startConfigActionData(builder);
		ConfigActionData.addAction(builder, ConfigAction.DUMP_TREE);
		writeMessage();

		// Keep messages received around for brief period.
		final Queue<PushMessageHolder> messages = new LinkedBlockingQueue<>();

		byte action = 0;

		// DUMP_TREE marks the end of the full tree dump.
		while (action != ConfigAction.DUMP_TREE) {
			final ConfigActionData message = readMessage(buf, netSocket);
			action = message.action();

			switch (action) {
				case ConfigAction.DUMP_TREE_ATTR: {
					// Attribute.
					final DvConfigTree.ValueType type = DvConfigTree.ValueType.getTypeByCode(message
						.type());
					final DvConfigTree.ValueContainer value = DvConfigTree.ValueContainer.fromString(type,
						message.value());
					final DvConfigTree.ValueRange range = DvConfigTree.ValueRange.fromString(type,
						message.ranges());
					final EnumSet<DvConfigTree.ConfigFlags> flags = DvConfigTree.ConfigFlags.fromInteger(message
						.flags());

					// Register confirmer, then set value.
					configConfirmer.put(getPutAttributeConfirmerKey(message.node(), message
						.key(), DvConfigTree.ValueType.getTypeByCode(message.type())),
						new AtomicInteger());

					// Assumes each node's DUMP_TREE_NODE record arrives before its attributes.
					configTree.getNodeExisting(message.node()).createAttribute(message.key(), value,
						range, flags, message.description());

					break;
				}

				case ConfigAction.DUMP_TREE_NODE:
					// Node.
					configTree.getNode(message.node());
					break;

				case ConfigAction.PUSH_MESSAGE_NODE:
				case ConfigAction.PUSH_MESSAGE_ATTR:
					// Push messages: hold on to these for a bit.
					messages.add(new PushMessageHolder(message));
					break;
			}
		}

		// Process held messages.
		while (!messages.isEmpty()) {
			applyPushMessage(messages.remove());
		}
	}

	// Apply a push message from the server to the local tree.
	private void applyPushMessage(final PushMessageHolder ev) {
		if (ev.isNodeAction()) {
			switch (ev.nodeEvents) {
				case ConfigNodeEvents.NODE_ADDED:
					// Node added.
					configTree.getNode(ev.nodePath);
					break;

				case ConfigNodeEvents.NODE_REMOVED:
					// Node removed.
					configTree.getNodeExisting(ev.nodePath).removeNode();
					break;

				default:
					break;
			}
		}
		else {
			switch (ev.attrEvents) {
				case ConfigAttributeEvents.ATTRIBUTE_ADDED:
				// putIfAbsent keeps an existing counter that may still hold outstanding requests.
				case ConfigAttributeEvents.ATTRIBUTE_MODIFIED_CREATE:
					// Attribute added or created on modify: register confirmer, then create it.
					configConfirmer.putIfAbsent(getPutAttributeConfirmerKey(ev.nodePath, ev.key, ev.type),
						new AtomicInteger());
					configTree.getNodeExisting(ev.nodePath).createAttribute(ev.key, ev.value, ev.range,
						ev.flags, ev.description);
					break;

				case ConfigAttributeEvents.ATTRIBUTE_MODIFIED: {
					// Value modified.
					final DvConfigNode node = configTree.getNodeExisting(ev.nodePath);

					// putAttribute is not used for READ_ONLY attributes; importAttribute shows it
					// can throw UnsupportedOperationException. The flags come from the local tree,
					// since the holder only reads them for create events.
					if (node.getAttributeFlags(ev.key, ev.type).contains(DvConfigTree.ConfigFlags.READ_ONLY)) {
						node.updateReadOnlyAttribute(ev.key, ev.value);
					}
					else {
						node.putAttribute(ev.key, ev.value);
					}
					break;
				}

				case ConfigAttributeEvents.ATTRIBUTE_REMOVED:
					// Attribute removed.
					configTree.getNodeExisting(ev.nodePath).removeAttribute(ev.key, ev.type);
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Copies every field out of the FlatBuffers message at construction. The message is only a
	 * view on the shared read buffer, and buildTree keeps these holders queued while later
	 * messages overwrite that buffer.
	 */
	private static final class PushMessageHolder {
		private final byte action;

		private final long originator;

		private byte nodeEvents;

		private String nodePath;

		private byte attrEvents;

		private String key;

		private DvConfigTree.ValueType type;

		private DvConfigTree.ValueContainer value;

		private EnumSet<DvConfigTree.ConfigFlags> flags;

		private DvConfigTree.ValueRange range;

		private String description;

		PushMessageHolder(final ConfigActionData ev) {
			action = ev.action();
			originator = ev.id();

			if (action == ConfigAction.PUSH_MESSAGE_NODE) {
				nodeEvents = ev.nodeEvents();
				nodePath = ev.node();
			}
			else {
				attrEvents = ev.attrEvents();
				nodePath = ev.node();
				key = ev.key();
				type = DvConfigTree.ValueType.getTypeByCode(ev.type());
				value = DvConfigTree.ValueContainer.fromString(type, ev.value());

				// Ranges, description and flags are only needed when an attribute
				// is created or its flags change.
				if ((attrEvents == ConfigAttributeEvents.ATTRIBUTE_ADDED)
					|| (attrEvents == ConfigAttributeEvents.ATTRIBUTE_MODIFIED_CREATE)) {
					flags = DvConfigTree.ConfigFlags.fromInteger(ev.flags());
					range = DvConfigTree.ValueRange.fromString(type, ev.ranges());
					description = ev.description();
				}
			}
		}

		public boolean isNodeAction() {
			return (action == ConfigAction.PUSH_MESSAGE_NODE);
		}

		public boolean isAttributeAction() {
			return (action == ConfigAction.PUSH_MESSAGE_ATTR);
		}

		@Override
		public String toString() {
			if (isNodeAction()) {
				return (String.format("PUSH_MESSAGE_NODE (client %d): %s - %s", originator,
					ConfigNodeEvents.name(nodeEvents), nodePath == null ? "" : nodePath));
			}
			else {
				// isAttributeAction().
				return (String.format("PUSH_MESSAGE_ATTR (client %d): %s - %s | %s, %s | %s", originator,
					ConfigAttributeEvents.name(attrEvents), nodePath == null ? "" : nodePath, key == null ? ""
						: key, type == null ? "" : type.toString(), value == null ? "" : value.toString()));
			}
		}
	}

	// Thread that reads push config messages and confirmations from the server in background.
	private static final class PushThread extends Thread {
		private final DvCommunication parent;

		private final Runnable onDisconnectRun;

		private final ResizableByteBuffer readBuffer;

		private final AtomicBoolean debug;

		PushThread(final DvCommunication parent, final Runnable onDisconnectRun) {
			this.parent = parent;
			this.onDisconnectRun = onDisconnectRun;

			readBuffer = new ResizableByteBuffer(INITIAL_BUFFER_SIZE);
			debug = new AtomicBoolean(false);
		}

		public void setDebug(final boolean debug) {
			this.debug.set(debug);
		}

		@Override
		public void run() {
			// Set for this thread's whole lifetime, so every tree change applied from a push
			// message skips the global listener.
			remoteChange.set(true);
			ConfigActionData event;

			RUN_LOOP: while (!isInterrupted()) {
				try {
					event = readMessage(readBuffer, parent.netSocket);
				}
				catch (InterruptedIOException | ClosedByInterruptException e) {
					// Timeout or interruption, just try again.
					continue;
				}
				catch (final IOException e) {
					// Other errors mean something went wrong, disconnected or otherwise
					// unrecoverable, so we abort.
					try {
						parent.netSocket.close();
					}
					catch (final IOException e1) {
						// Ignore.
					}

					// The tree is emptied before onDisconnectRun runs, so the callback already
					// sees an empty tree. A null callback is allowed.
					parent.configTree.getRoot().removeNode();

					if (onDisconnectRun != null) {
						onDisconnectRun.run();
					}

					break RUN_LOOP;
				}

				// End of session requested by close().
				if (event.action() == ConfigAction.REMOVE_PUSH_CLIENT) {
					break RUN_LOOP;
				}

				switch (event.action()) {
					case ConfigAction.CFG_ERROR:
					case ConfigAction.PUT:
					case ConfigAction.ADD_MODULE:
					case ConfigAction.REMOVE_MODULE:
						// Error or confirmation of a request.
						parseConfirmation(event);
						break;

					case ConfigAction.PUSH_MESSAGE_NODE:
					case ConfigAction.PUSH_MESSAGE_ATTR:
						parsePushMessage(event);
						break;

					default:
						// Any additional packet without a valid use case just gets ignored.
						break;
				}
			}

			// Restores the interrupt flag when the loop ends.
			Thread.currentThread().interrupt();
		}

		private void parsePushMessage(final ConfigActionData event) {
			final PushMessageHolder ev = new PushMessageHolder(event);

			if (debug.get()) {
				log.fine("INCOMING: " + ev);
			}

			// Only accept push messages for attribute updates if we don't have
			// outstanding change requests for them.
			if (ev.isAttributeAction() && (ev.attrEvents == ConfigAttributeEvents.ATTRIBUTE_MODIFIED)) {
				final String actionCounterIndexString = getPutAttributeConfirmerKey(ev.nodePath,
					ev.key, ev.type);
				final AtomicInteger actionCounter = parent.configConfirmer.get(actionCounterIndexString);

				if (actionCounter.get() > 0) {
					return;
				}
			}

			parent.applyPushMessage(ev);
		}

		private void parseConfirmation(final ConfigActionData event) {
			final long ID = event.id();

			// Confirmations arrive in request order and are matched against
			// the oldest tracked request.
			final RequestTrackingObject trackedRequest = parent.configTracker.removeFirst();

			// Potential log.
			if (debug.get()) {
				log.fine(String.format("INCOMING: Confirmation - ReqID: %d, Expected ReqID: %d, Lookup: %s.",
					ID, trackedRequest.requestId, trackedRequest.lookupString));
			}

			// Check consistency.
			if (trackedRequest.requestId != ID) {
				DvCommunication.log.severe(String.format(
					"DvCommunication: request ID %d expected, got %d, for %s.", trackedRequest.requestId, ID,
					ConfigAction.name(event.action())));
				return;
			}

			final String actionCounterIndexString = trackedRequest.lookupString;

			// Got valid tracking info, access confirmer.
			final AtomicInteger actionCounter = parent.configConfirmer.get(actionCounterIndexString);

			// Update confirmation count (if acknowledged) or notify of error.
			if (actionCounter.get() > 0) {
				actionCounter.getAndDecrement();

				if (event.action() == ConfigAction.CFG_ERROR) {
					DvCommunication.log.severe(String.format("DvCommunication: error '%s' for %s.",
						event.value(), actionCounterIndexString));

					// Mark asynchronous result as failed.
					trackedRequest.requestPromise.fail();
				}
				else {
					// Mark asynchronous result as completed.
					trackedRequest.requestPromise.complete();
				}
			}
			else {
				DvCommunication.log.severe(String.format(
					"DvCommunication: confirmation count was never incremented for %s.",
					actionCounterIndexString));

				// Mark asynchronous result as failed.
				trackedRequest.requestPromise.fail();
			}
		}
	}

	private static ConfigActionData readMessage(final ResizableByteBuffer readBuffer,
		final SocketChannel netSocket) throws IOException {
		// First read 4 bytes with the data length of the next message.
		readBuffer.getBuffer().clear();
		readBuffer.getBuffer().limit(MESSAGE_SIZE_PREFIX_LENGTH);
		readBuffer(readBuffer.getBuffer(), netSocket);

		// The prefix is read in the buffer's byte order, while FlatBuffers writes its size prefix
		// little-endian. For example, prefix bytes 20 00 00 00 little-endian mean a 32-byte
		// payload.
		final int messageSize = readBuffer.getBuffer().getInt(0);

		// A zero or negative size ends the session before any resize.
		if (messageSize <= 0) {
			throw new IOException(String.format("Invalid message size %d.", messageSize));
		}

		// Resize to read rest.
		readBuffer.ensureCapacity(messageSize);

		// The payload overwrites the prefix at position 0. The flip then sets the limit to the
		// bytes read and the position to 0, where the root offset is read.
		readBuffer.getBuffer().clear();
		readBuffer.getBuffer().limit(messageSize);
		readBuffer(readBuffer.getBuffer(), netSocket);

		// getRootAsConfigActionData: only call if buffer contains a full message!
		readBuffer.getBuffer().flip();
		return (ConfigActionData.getRootAsConfigActionData(readBuffer.getBuffer()));
	}

	private void writeMessage() throws IOException {
		// Closes the table the caller opened with startConfigActionData. Every caller must start
		// the table and add its fields first.
		final int payloadOffset = ConfigActionData.endConfigActionData(builder);
		// Prepends the 4-byte length that readMessage expects.
		ConfigActionData.finishSizePrefixedConfigActionDataBuffer(builder, payloadOffset);

		if (debug.get()) {
			// Potential log.
			final ByteBuffer b = builder.dataBuffer().duplicate();
			final ConfigActionData ev = ConfigActionData.getRootAsConfigActionData(b.position(b.position()
				+ MESSAGE_SIZE_PREFIX_LENGTH));

			log.fine(String.format("OUTGOING: %s (ReqID %d): %s - %s | %s, %s | %s",
				ConfigAction.name(ev.action()), ev.id(), ConfigAttributeEvents.name(ev.attrEvents()), ev
					.node() == null ? "" : ev.node(), ev.key() == null ? "" : ev.key(), ConfigType.name(ev
						.type()), ev.value() == null ? "" : ev.value()));
		}

		writeBuffer(builder.dataBuffer(), netSocket);

		// Resets the builder so the next message starts empty.
		builder.clear();
	}

	// Ensure message gets sent completely.
	public static void writeBuffer(final ByteBuffer buffer, final SocketChannel netSocket)
		throws IOException {
		final int writeSize = buffer.remaining();
		int bytesWritten = 0;

		// A single write on the channel may send only part of the buffer, so this repeats until
		// all bytes are out.
		while (bytesWritten < writeSize) {
			final int ret = netSocket.write(buffer);

			bytesWritten += ret;
		}
	}

	// Ensure full message gets received.
	public static void readBuffer(final ByteBuffer buffer, final SocketChannel netSocket)
		throws IOException {
		final int readSize = buffer.remaining();
		int bytesRead = 0;

		while (bytesRead < readSize) {
			final int ret = netSocket.read(buffer);

			// End of stream, reported as -1, becomes an IOException, which the push thread treats
			// as a disconnect.
			if (ret < 0) {
				throw new IOException("Channel read returned < 0.");
			}

			bytesRead += ret;
		}
	}

	// Direct ByteBuffer in little-endian order.
	public static ByteBuffer allocateByteBuffer(final int capacity) {
		// Little-endian, matching the FlatBuffers wire format.
		return (ByteBuffer.allocateDirect(capacity).order(ByteOrder.LITTLE_ENDIAN));
	}
}
