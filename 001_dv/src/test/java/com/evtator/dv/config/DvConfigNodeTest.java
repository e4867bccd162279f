/*
 * Tests DvConfigNode and DvConfigTree directly, without a runtime. They cover which listener
 * events each attribute operation raises and in what order, read-only protection, typed lookups,
 * removal of a subtree, an XML export/import round trip, refusal of malformed XML, and how a bound
 * JavaFX property is held. Each test records events as text in heard and compares the whole list,
 * so both the order of events and their count are checked.
 */
package com.evtator.dv.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtator.dv.config.DvConfigNode.AttributeListener.AttributeEvents;
import com.evtator.dv.config.DvConfigNode.NodeListener.NodeEvents;
import com.evtator.dv.config.DvConfigTree.ConfigFlags;
import com.evtator.dv.config.DvConfigTree.ValueContainer;
import com.evtator.dv.config.DvConfigTree.ValueRange;
import com.evtator.dv.config.DvConfigTree.ValueType;

import com.evtator.dv.gui.util.PropertyAttributeListenerConnector;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.NoSuchElementException;

import javafx.beans.property.SimpleStringProperty;

import org.junit.jupiter.api.Test;
import org.xml.sax.SAXException;

class DvConfigNodeTest {
	/**
	 * JUnit creates a new instance for each test method, so every test starts with an empty tree
	 * and an empty heard list.
	 */
	private final DvConfigTree tree = new DvConfigTree();
	private final List<String> heard = new ArrayList<>();

	/**
	 * Attribute events are recorded as "who EVENT key=value", and node events as "who EVENT
	 * parentPath+childName".
	 */
	private void listen(final DvConfigNode node, final String who) {
		node.addAttributeListener((n, event, key, type, value) -> {
			heard.add(who + " " + event + " " + key + "=" + value);
			return null;
		});
		node.addNodeListener((n, event, key) -> {
			heard.add(who + " " + event + " " + n.getPath() + key);
			return null;
		});
	}

	@Test
	void attributeChangesReachOwnAndGlobalListeners() {
		final DvConfigNode node = tree.getNode("/mainloop/cam/");
		// A failing listener neither stops the change nor the listeners after it.
		node.addAttributeListener((n, event, key, type, value) -> value.getBoolean() ? null : null);
		listen(node, "own");
		tree.globalAttributeListenerSet((n, event, key, type, value) -> {
			heard.add("global " + event + " " + key);
			return null;
		});

		// Tracing the expected list: the first create gives ADDED; creating an existing key gives
		// MODIFIED_CREATE and then MODIFIED, both with 2; putInt gives MODIFIED with 3; putString
		// on a new key gives MODIFIED, not ADDED; removal reports the last value, 3. For each
		// event the node's own listeners run before the global one.
		node.createAttribute("gain", new ValueContainer(1), new ValueRange(0, 10), EnumSet.of(ConfigFlags.NORMAL), "d");
		node.createAttribute("gain", new ValueContainer(2), new ValueRange(0, 10), EnumSet.of(ConfigFlags.NORMAL), "d");
		node.putInt("gain", 3);
		node.putString("fresh", "x");
		node.removeAttribute("gain", ValueType.INT);

		assertEquals(List.of("own ADDED gain=1", "global ADDED gain", "own MODIFIED_CREATE gain=2",
			"global MODIFIED_CREATE gain", "own MODIFIED gain=2", "global MODIFIED gain", "own MODIFIED gain=3",
			"global MODIFIED gain", "own MODIFIED fresh=x", "global MODIFIED fresh", "own REMOVED gain=3",
			"global REMOVED gain"), heard);
		// An attribute created by a put gets NORMAL flags.
		assertEquals(EnumSet.of(ConfigFlags.NORMAL), node.getAttributeFlags("fresh", ValueType.STRING));
	}

	@Test
	void readOnlyValuesChangeOnlyThroughUpdate() {
		final DvConfigNode node = tree.getNode("/system/");
		node.createAttribute("version", new ValueContainer("1"), null, EnumSet.of(ConfigFlags.READ_ONLY), null);
		listen(node, "own");

		// The refused put raises no event, since heard afterwards holds only the update's event.
		assertThrows(UnsupportedOperationException.class, () -> node.putString("version", "2"));
		assertEquals("1", node.getString("version"));

		node.updateReadOnlyAttribute("version", new ValueContainer("3"));
		assertEquals(List.of("own MODIFIED version=3"), heard);
		assertEquals("3", node.getString("version"));
	}

	@Test
	void lookupsOfMissingOrOtherTypedKeysFail() {
		final DvConfigNode node = tree.getNode("/a/");
		node.putLong("size", 5L);

		assertTrue(node.attributeExists("size", ValueType.LONG));
		// An attribute is keyed by name and type together, so the LONG "size" is not found as INT.
		assertFalse(node.attributeExists("size", ValueType.INT));
		assertEquals(ValueType.UNKNOWN, node.getAttributeType("missing"));
		assertThrows(NoSuchElementException.class, () -> node.getInt("size"));
		assertThrows(NoSuchElementException.class, () -> node.getString("missing"));
		assertThrows(NoSuchElementException.class, () -> node.getRelativeNodeExisting("b/"));
		assertFalse(node.existsRelativeNode("b/"));
		assertFalse(tree.existsNode("/a/b/"));
	}

	@Test
	void removeNodeTearsDownTheSubtreeAfterDetaching() {
		// getNode creates the missing parent /mainloop/ as well; the direct child cam counts as a
		// module node, while /mainloop/ does not.
		final DvConfigNode module = tree.getNode("/mainloop/cam/");
		tree.getNode("/mainloop/cam/outputs/events/").putString("typeIdentifier", "EVTS");
		final DvConfigNode mainloop = tree.getNodeExisting("/mainloop/");
		assertTrue(module.isModuleNode());
		assertFalse(mainloop.isModuleNode());

		listen(mainloop, "mainloop");
		listen(module.getRelativeNodeExisting("outputs/events/"), "events");
		mainloop.addNodeListener((n, event, key) -> {
			heard.add("exists " + tree.existsNode("/mainloop/cam/"));
			return null;
		});

		module.removeNode();
		// The second removal raises no events.
		module.removeNode();

		// The order is: attributes deep in the subtree are removed first, then the parent's
		// CHILD_REMOVED fires, at a point where the node can no longer be found in the tree.
		assertEquals(List.of("events REMOVED typeIdentifier=EVTS", "mainloop CHILD_REMOVED /mainloop/cam", "exists false"),
			heard);
		assertTrue(mainloop.getChildren().isEmpty());
	}

	@Test
	void xmlRoundTripKeepsValuesAndLeavesOutUnexported() throws SAXException {
		final DvConfigNode mainloop = tree.getNode("/mainloop/");
		final DvConfigNode cam = tree.getNode("/mainloop/cam/");
		cam.putBool("b", true);
		cam.putInt("i", -7);
		cam.putLong("l", 1L << 40);
		cam.putFloat("f", 0.25f);
		cam.putDouble("d", 1.0E-4);
		// The quotes, angle brackets and newline test XML escaping, and the next line tests an
		// empty string.
		cam.putString("s", "a \"quoted\" <text>\nline");
		cam.putString("empty", "");
		cam.createAttribute("moduleLibrary", new ValueContainer("dv_davis"), null, EnumSet.of(ConfigFlags.READ_ONLY), null);
		cam.createAttribute("isRunning", new ValueContainer(true), null, EnumSet.of(ConfigFlags.READ_ONLY), null);
		cam.createAttribute("stats", new ValueContainer(3), null, EnumSet.of(ConfigFlags.NORMAL, ConfigFlags.NO_EXPORT), null);
		tree.getNode("/mainloop/cam/inputs/in/").putString("from", "");

		final DvConfigTree copy = new DvConfigTree();
		copy.getNode("/mainloop/").importSubTreeFromXML(mainloop.exportSubTreeToXML(), true);

		final DvConfigNode camCopy = copy.getNodeExisting("/mainloop/cam/");
		// Keys keep their insertion order. isRunning and the NO_EXPORT stats are absent from the
		// copy, while the read-only moduleLibrary is kept.
		assertEquals(List.of("b", "i", "l", "f", "d", "s", "empty", "moduleLibrary"), camCopy.getAttributeKeys());
		for (final String key : camCopy.getAttributeKeys()) {
			final ValueType type = cam.getAttributeType(key);
			assertEquals(cam.getAttribute(key, type), camCopy.getAttribute(key, type), key);
		}
		// A node whose only attribute is an empty string still survives the round trip.
		assertEquals("", copy.getNodeExisting("/mainloop/cam/inputs/in/").getString("from"));
	}

	@Test
	void malformedXmlIsRefused() {
		final DvConfigNode node = tree.getNode("/mainloop/");
		// The first input is cut off mid-tag; the second is well formed, but its int value cannot
		// be parsed.
		assertThrows(SAXException.class, () -> node.importSubTreeFromXML("<node name=\"\"><attr", true));
		assertThrows(SAXException.class,
			() -> node.importSubTreeFromXML("<node name=\"\"><attr key=\"x\" type=\"int\" value=\"many\"/></node>", true));
	}

	@Test
	void aConnectedPropertyIsNotKeptAliveByItsNode() throws Exception {
		final DvConfigNode node = tree.getNode("/mainloop/cam/");
		node.putString("_guiSupport", "x");
		// The property is not final, so setting it to null removes the test's only strong
		// reference.
		SimpleStringProperty property = new SimpleStringProperty();
		PropertyAttributeListenerConnector.connect(property, node, "_guiSupport");
		assertEquals("x", property.get());

		final WeakReference<SimpleStringProperty> connected = new WeakReference<>(property);
		property = null;
		// Collection may be delayed, so this tries up to 50 times, 20 ms apart, before asserting.
		for (int i = 0; (i < 50) && (connected.get() != null); i++) {
			System.gc();
			Thread.sleep(20);
		}
		assertNull(connected.get());
	}
}
