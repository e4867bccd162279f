/*
 * Holds one level of a configuration tree: named child nodes, plus keyed attributes whose record
 * (value, range, flags, description) is replaced whole on every change. Every change edits a map
 * under this node's own monitor, then, after releasing it, notifies the node's own listeners and
 * then the tree-wide listener from DvConfigTree. Typed getters look attributes up by key and type
 * together, puts store and announce values, and createAttribute also sets metadata. The XML
 * methods turn a subtree into nested node/attr elements and feed such a document back through the
 * same child and attribute methods, so an import raises the usual events.
 */
package com.evtator.dv.config;

import com.evtator.dv.config.DvConfigTree.ConfigFlags;
import com.evtator.dv.config.DvConfigTree.ValueContainer;
import com.evtator.dv.config.DvConfigTree.ValueRange;
import com.evtator.dv.config.DvConfigTree.ValueType;
import com.evtator.dv.util.Promise;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * One node of a DvConfigTree: a name, typed attributes and children. Changes can come from the
 * network thread while the FX thread reads, so every list handed out is a copy, and listeners are
 * called on the changing thread after the node's lock is released.
 */
public final class DvConfigNode implements DvConfigNodeImmuStruct {
	private static final Logger log = Logger.getLogger(DvConfigNode.class.getName());

	private static final String XML_NODE = "node";
	private static final String XML_ATTRIBUTE = "attr";

	public interface NodeListener {
		enum NodeEvents {
			CHILD_ADDED,
			CHILD_REMOVED
		}

		Promise changed(DvConfigNode node, NodeEvents event, String changeKey);
	}

	public interface AttributeListener {
		enum AttributeEvents {
			ADDED,
			MODIFIED,
			REMOVED,
			MODIFIED_CREATE
		}

		Promise changed(DvConfigNode node, AttributeEvents event, String changeKey, DvConfigTree.ValueType changeType,
			DvConfigTree.ValueContainer changeValue);
	}

	/**
	 * Attribute is never modified after construction; a value change builds a new instance through
	 * withValue, so a reference taken from the map under the lock stays consistent after the lock
	 * is released.
	 */
	private static final class Attribute {
		private final ValueContainer value;
		private final ValueRange range;
		private final EnumSet<ConfigFlags> flags;
		private final String description;

		private Attribute(final ValueContainer value, final ValueRange range, final EnumSet<ConfigFlags> flags,
			final String description) {
			this.value = value;
			this.range = range;
			// Copying keeps later changes to the caller's set from reaching the stored flags.
			this.flags = EnumSet.copyOf(flags);
			this.description = description;
		}

		private Attribute withValue(final ValueContainer newValue) {
			return (new Attribute(newValue, range, flags, description));
		}
	}

	private final String name;
	private final String path;
	private final DvConfigNode parent;
	private final DvConfigTree tree;

	// Both maps are guarded by this node's lock.
	private final Map<String, DvConfigNode> children = new LinkedHashMap<>();
	private final Map<String, Attribute> attributes = new LinkedHashMap<>();

	/**
	 * Copy-on-write lists let listeners be added or removed from any thread, even from inside a
	 * callback, without taking the node's lock.
	 */
	private final List<NodeListener> nodeListeners = new CopyOnWriteArrayList<>();
	private final List<AttributeListener> attributeListeners = new CopyOnWriteArrayList<>();

	public DvConfigNode(final String name, final DvConfigNode parent, final DvConfigTree tree) {
		this.name = name;
		this.parent = parent;
		this.tree = tree;
		// Paths always end in a slash: the root is "/", its child "mainloop" gets "/mainloop/",
		// and that node's child "cam" gets "/mainloop/cam/".
		path = (parent == null) ? "/" : (parent.getPath() + name + "/");
	}

	@Override
	public String getName() {
		return (name);
	}

	@Override
	public String getPath() {
		return (path);
	}

	@Override
	public DvConfigNode getParent() {
		return (parent);
	}

	public synchronized List<DvConfigNode> getChildren() {
		// Insertion order of the LinkedHashMap is kept, so children come back in the order they
		// were first added.
		return (new ArrayList<>(children.values()));
	}

	@Override
	public synchronized List<DvConfigNodeReadOnly> getChildrenRO() {
		return (new ArrayList<>(children.values()));
	}

	@Override
	public synchronized List<DvConfigNodeImmuStruct> getChildrenIS() {
		return (new ArrayList<>(children.values()));
	}

	@Override
	public synchronized List<String> getChildNames() {
		return (new ArrayList<>(children.keySet()));
	}

	/**
	 * Returns null for an unknown name rather than throwing; findRelativeNode and non-strict XML
	 * import rely on that.
	 */
	synchronized DvConfigNode getChild(final String childName) {
		return (children.get(childName));
	}

	/**
	 * An existing child is returned as it is, without firing anything; only a real insertion
	 * raises CHILD_ADDED, and it fires after the lock is released so a listener may call back into
	 * this node.
	 */
	DvConfigNode addChild(final String childName) {
		final DvConfigNode child;

		synchronized (this) {
			final DvConfigNode existing = children.get(childName);
			if (existing != null) {
				return (existing);
			}

			child = new DvConfigNode(childName, this, tree);
			children.put(childName, child);
		}

		fireNodeEvent(NodeListener.NodeEvents.CHILD_ADDED, childName);
		return (child);
	}

	/**
	 * Detaches this node from its parent, then tears its subtree down with the events a removal
	 * gives. On the root only the content goes; the root itself stays usable.
	 */
	public void removeNode() {
		if (parent != null) {
			synchronized (parent) {
				// The identity check under the parent's lock lets the removal happen at most once:
				// if another thread already removed this node, or the name now maps to a different
				// node, the call returns without clearing or firing.
				if (parent.children.get(name) != this) {
					return;
				}
				parent.children.remove(name);
			}
		}

		clearContent();

		// The parent's CHILD_REMOVED comes last, after every event of the removed subtree has
		// fired.
		if (parent != null) {
			parent.fireNodeEvent(NodeListener.NodeEvents.CHILD_REMOVED, name);
		}
	}

	/**
	 * Works bottom-up: each child is unlinked, emptied recursively, then announced as
	 * CHILD_REMOVED on this node; only then are this node's attributes dropped, each fired as
	 * REMOVED with its last value. For node a with child b holding attribute k, the order is b's
	 * REMOVED k, a's CHILD_REMOVED b, then a's own attribute events.
	 */
	private void clearContent() {
		// Iterating a snapshot lets the lock be taken per child and released before recursing and
		// firing, so listeners never run while this node's monitor is held.
		for (final DvConfigNode child : getChildren()) {
			synchronized (this) {
				children.remove(child.name);
			}
			child.clearContent();
			fireNodeEvent(NodeListener.NodeEvents.CHILD_REMOVED, child.name);
		}

		final Map<String, Attribute> removed;
		synchronized (this) {
			// The map is copied before clearing so the events can be fired outside the lock with
			// the old values.
			removed = new LinkedHashMap<>(attributes);
			attributes.clear();
		}
		removed.forEach((key, attr) -> fireAttributeEvent(AttributeListener.AttributeEvents.REMOVED, key, attr.value));
	}

	@Override
	public boolean existsRelativeNode(final String relativePath) {
		return (findRelativeNode(relativePath) != null);
	}

	@Override
	public DvConfigNode getRelativeNodeExisting(final String relativePath) {
		final DvConfigNode node = findRelativeNode(relativePath);
		if (node == null) {
			throw new NoSuchElementException(String.format("Node '%s' doesn't exist under '%s'.", relativePath, path));
		}
		return (node);
	}

	/**
	 * Walks one path element at a time with getChild, locking each node only for its own lookup;
	 * the first missing element ends the walk with null. From /mainloop/, "a/b" visits
	 * /mainloop/a/ then /mainloop/a/b/; Java's split drops trailing empty strings, so "a/b/" takes
	 * the same two steps.
	 */
	private DvConfigNode findRelativeNode(final String relativePath) {
		DvConfigTree.checkRelativeNodePath(relativePath);

		DvConfigNode node = this;
		for (final String element : relativePath.split("/")) {
			node = node.getChild(element);
			if (node == null) {
				return (null);
			}
		}
		return (node);
	}

	@Override
	public boolean isModuleNode() {
		// A module node is a direct child of the node whose path equals
		// DvConfigTree.MAINLOOP_NODE; the root and deeper nodes never qualify.
		return ((parent != null) && DvConfigTree.MAINLOOP_NODE.equals(parent.getPath()));
	}

	// Listeners.

	@Override
	public void addNodeListener(final NodeListener listener) {
		nodeListeners.add(listener);
	}

	@Override
	public void removeNodeListener(final NodeListener listener) {
		nodeListeners.remove(listener);
	}

	@Override
	public void removeAllNodeListeners() {
		nodeListeners.clear();
	}

	@Override
	public void addAttributeListener(final AttributeListener listener) {
		attributeListeners.add(listener);
	}

	@Override
	public void removeAttributeListener(final AttributeListener listener) {
		attributeListeners.remove(listener);
	}

	@Override
	public void removeAllAttributeListeners() {
		attributeListeners.clear();
	}

	private void fireNodeEvent(final NodeListener.NodeEvents event, final String childName) {
		// The tree-wide listener is read on each call and notified last, after the node's own
		// listeners. A listener that throws a RuntimeException or IllegalAccessError is logged at
		// WARNING and the remaining ones still run; the Promise each returns is not used here.
		final List<NodeListener> targets = new ArrayList<>(nodeListeners);
		final NodeListener global = tree.globalNodeListenerGet();
		if (global != null) {
			targets.add(global);
		}

		for (final NodeListener listener : targets) {
			try {
				listener.changed(this, event, childName);
			}
			catch (final RuntimeException | IllegalAccessError e) {
				log.log(Level.WARNING, String.format("Node listener failed on %s %s %s.", path, event, childName), e);
			}
		}
	}

	private void fireAttributeEvent(final AttributeListener.AttributeEvents event, final String key,
		final ValueContainer value) {
		// Same order and failure handling as fireNodeEvent; the type passed along is taken from
		// the value, so a REMOVED event carries the type of the value that was removed.
		final List<AttributeListener> targets = new ArrayList<>(attributeListeners);
		final AttributeListener global = tree.globalAttributeListenerGet();
		if (global != null) {
			targets.add(global);
		}

		for (final AttributeListener listener : targets) {
			try {
				listener.changed(this, event, key, value.getType(), value);
			}
			catch (final RuntimeException | IllegalAccessError e) {
				log.log(Level.WARNING, String.format("Attribute listener failed on %s %s %s.", path, event, key), e);
			}
		}
	}

	// Attribute access.

	private synchronized Attribute getExisting(final String key, final ValueType type) {
		// A key held with another type counts as absent, so asking for INT where a LONG is stored
		// throws NoSuchElementException just as a missing key does; every typed and metadata
		// getter goes through here.
		final Attribute attr = attributes.get(key);
		if ((attr == null) || (attr.value.getType() != type)) {
			throw new NoSuchElementException(
				String.format("Attribute '%s' of type '%s' doesn't exist in '%s'.", key, type, path));
		}
		return (attr);
	}

	@Override
	public synchronized boolean attributeExists(final String key, final ValueType type) {
		final Attribute attr = attributes.get(key);
		return ((attr != null) && (attr.value.getType() == type));
	}

	@Override
	public synchronized List<String> getAttributeKeys() {
		return (new ArrayList<>(attributes.keySet()));
	}

	@Override
	public synchronized ValueType getAttributeType(final String key) {
		final Attribute attr = attributes.get(key);
		// Missing keys give ValueType.UNKNOWN instead of an exception, so this is the probe to use
		// before a typed getter.
		return ((attr == null) ? ValueType.UNKNOWN : attr.value.getType());
	}

	@Override
	public ValueContainer getAttribute(final String key, final ValueType type) {
		return (getExisting(key, type).value);
	}

	@Override
	public ValueRange getAttributeRange(final String key, final ValueType type) {
		// May be null: attributes made by putAttribute or by a strict XML import carry no range.
		return (getExisting(key, type).range);
	}

	@Override
	public EnumSet<ConfigFlags> getAttributeFlags(final String key, final ValueType type) {
		return (EnumSet.copyOf(getExisting(key, type).flags));
	}

	@Override
	public String getAttributeDescription(final String key, final ValueType type) {
		// Null for attributes made by putAttribute or by XML import.
		return (getExisting(key, type).description);
	}

	@Override
	public boolean getBool(final String key) {
		// Each typed getter throws NoSuchElementException when the key is missing or holds another
		// type; there is no default value.
		return (getAttribute(key, ValueType.BOOL).getBoolean());
	}

	@Override
	public int getInt(final String key) {
		return (getAttribute(key, ValueType.INT).getInt());
	}

	@Override
	public long getLong(final String key) {
		return (getAttribute(key, ValueType.LONG).getLong());
	}

	@Override
	public float getFloat(final String key) {
		return (getAttribute(key, ValueType.FLOAT).getFloat());
	}

	@Override
	public double getDouble(final String key) {
		return (getAttribute(key, ValueType.DOUBLE).getDouble());
	}

	@Override
	public String getString(final String key) {
		return (getAttribute(key, ValueType.STRING).getString());
	}

	// Attribute changes.

	/**
	 * Stores a value and announces it as MODIFIED. A missing attribute is created with NORMAL flags
	 * and no range; a read-only one is refused.
	 */
	@Override
	public void putAttribute(final String key, final ValueContainer value) {
		storeValue(key, value, false);
	}

	/**
	 * Stores a value the runtime owns, bypassing READ_ONLY.
	 */
	public void updateReadOnlyAttribute(final String key, final ValueContainer value) {
		storeValue(key, value, true);
	}

	private void storeValue(final String key, final ValueContainer value, final boolean bypassReadOnly) {
		// All checks run under the lock before anything is written, so a type mismatch or
		// read-only refusal leaves the map as it was and fires nothing. MODIFIED fires even when
		// the key was just created or the value is unchanged.
		synchronized (this) {
			final Attribute attr = attributes.get(key);

			if (attr == null) {
				attributes.put(key, new Attribute(value, null, EnumSet.of(ConfigFlags.NORMAL), null));
			}
			else {
				if (attr.value.getType() != value.getType()) {
					throw new IllegalArgumentException(String.format("Attribute '%s' in '%s' has type '%s', not '%s'.",
						key, path, attr.value.getType(), value.getType()));
				}
				// The type check comes first, so a read-only attribute given a value of the wrong
				// type reports IllegalArgumentException, not UnsupportedOperationException.
				if (!bypassReadOnly && attr.flags.contains(ConfigFlags.READ_ONLY)) {
					throw new UnsupportedOperationException(
						String.format("Attribute '%s' in '%s' is read-only.", key, path));
				}
				// withValue keeps range, flags and description, so only the value changes.
				attributes.put(key, attr.withValue(value));
			}
		}

		fireAttributeEvent(AttributeListener.AttributeEvents.MODIFIED, key, value);
	}

	@Override
	public void putBool(final String key, final boolean value) {
		// All put helpers end in putAttribute, so they share its type check and read-only refusal.
		putAttribute(key, new ValueContainer(value));
	}

	@Override
	public void putInt(final String key, final int value) {
		putAttribute(key, new ValueContainer(value));
	}

	@Override
	public void putLong(final String key, final long value) {
		putAttribute(key, new ValueContainer(value));
	}

	@Override
	public void putFloat(final String key, final float value) {
		putAttribute(key, new ValueContainer(value));
	}

	@Override
	public void putDouble(final String key, final double value) {
		putAttribute(key, new ValueContainer(value));
	}

	@Override
	public void putString(final String key, final String value) {
		putAttribute(key, new ValueContainer(value));
	}

	/**
	 * Creates an attribute with its metadata. An existing one of the same type gets the new value and
	 * metadata (MODIFIED_CREATE, and MODIFIED if the value changed); one of another type is replaced.
	 */
	public void createAttribute(final String key, final ValueContainer value, final ValueRange range,
		final EnumSet<ConfigFlags> flags, final String description) {
		final Attribute old;
		synchronized (this) {
			// The old record is replaced whole, so range, flags and description always come from
			// this call, never merged with the old ones.
			old = attributes.put(key, new Attribute(value, range, flags, description));
		}

		// Example: old INT 5 and new INT 7 fire MODIFIED_CREATE then MODIFIED; new INT 5 fires
		// only MODIFIED_CREATE; an old STRING fires REMOVED with the string, then ADDED. Equality
		// is ValueContainer.equals.
		if (old == null) {
			fireAttributeEvent(AttributeListener.AttributeEvents.ADDED, key, value);
		}
		else if (old.value.getType() == value.getType()) {
			fireAttributeEvent(AttributeListener.AttributeEvents.MODIFIED_CREATE, key, value);
			if (!old.value.equals(value)) {
				fireAttributeEvent(AttributeListener.AttributeEvents.MODIFIED, key, value);
			}
		}
		else {
			fireAttributeEvent(AttributeListener.AttributeEvents.REMOVED, key, old.value);
			fireAttributeEvent(AttributeListener.AttributeEvents.ADDED, key, value);
		}
	}

	public void removeAttribute(final String key, final ValueType type) {
		final Attribute old;
		synchronized (this) {
			old = attributes.get(key);
			// A missing key, or a key holding another type, is ignored without any event.
			if ((old == null) || (old.value.getType() != type)) {
				return;
			}
			attributes.remove(key);
		}

		fireAttributeEvent(AttributeListener.AttributeEvents.REMOVED, key, old.value);
	}

	// XML: <node name="..."> holds <attr key="..." type="..." value="..."/> and <node> children.

	@Override
	public String exportSubTreeToXML() {
		try {
			// Builds a DOM with this node as the root element, then serializes it with
			// indentation; parser and transformer exceptions are rethrown unchecked as
			// IllegalStateException.
			final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			doc.appendChild(toXML(doc));

			final var transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			final StringWriter out = new StringWriter();
			transformer.transform(new DOMSource(doc), new StreamResult(out));
			return (out.toString());
		}
		catch (ParserConfigurationException | TransformerException e) {
			throw new IllegalStateException("XML export failed.", e);
		}
	}

	private Element toXML(final Document doc) {
		final Element element = doc.createElement(XML_NODE);
		element.setAttribute("name", name);

		// Attributes are copied under the lock and written outside it; children come from
		// getChildren, so each child locks only itself while it is written.
		final Map<String, Attribute> attrs;
		synchronized (this) {
			attrs = new LinkedHashMap<>(attributes);
		}
		attrs.forEach((key, attr) -> {
			// NO_EXPORT is always left out; READ_ONLY is left out unless the key is
			// "moduleLibrary"; everything else is written with its type name and value string, for
			// ValueContainer.fromString to read back.
			if (attr.flags.contains(ConfigFlags.NO_EXPORT)
				|| (attr.flags.contains(ConfigFlags.READ_ONLY) && !key.equals("moduleLibrary"))) {
				return;
			}
			final Element attrElement = doc.createElement(XML_ATTRIBUTE);
			attrElement.setAttribute("key", key);
			attrElement.setAttribute("type", attr.value.getType().getName());
			attrElement.setAttribute("value", attr.value.toString());
			element.appendChild(attrElement);
		});

		for (final DvConfigNode child : getChildren()) {
			element.appendChild(child.toXML(doc));
		}

		return (element);
	}

	/**
	 * Loads a document written by exportSubTreeToXML into this node. Strict creates every node and
	 * attribute found; otherwise only values of existing attributes are set.
	 */
	public void importSubTreeFromXML(final String xml, final boolean strict) throws SAXException {
		final Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml)));
		}
		catch (ParserConfigurationException | IOException e) {
			// Parser and I/O failures are rethrown as SAXException so callers handle one checked
			// exception.
			throw new SAXException(e);
		}

		final Element root = doc.getDocumentElement();
		if (!XML_NODE.equals(root.getTagName())) {
			throw new SAXException(String.format("Expected <%s>, found <%s>.", XML_NODE, root.getTagName()));
		}
		// Only the root element's children are read, not its name, so a subtree exported from one
		// node can be loaded into a node of any name.
		fromXML(root, strict);
	}

	private void fromXML(final Element element, final boolean strict) throws SAXException {
		// Non-element children, such as the whitespace the indenting export adds, are skipped.
		// Changes apply as elements are met, so an error on a later element leaves earlier nodes
		// and attributes in place.
		for (Node item = element.getFirstChild(); item != null; item = item.getNextSibling()) {
			if (item.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			final Element child = (Element) item;

			if (XML_NODE.equals(child.getTagName())) {
				final String childName = child.getAttribute("name");
				// Strict import creates a missing node through addChild, which fires CHILD_ADDED;
				// non-strict import skips a node not already present, together with its whole
				// subtree.
				final DvConfigNode childNode = strict ? addChild(childName) : getChild(childName);
				if (childNode != null) {
					childNode.fromXML(child, strict);
				}
			}
			else if (XML_ATTRIBUTE.equals(child.getTagName())) {
				importAttribute(child, strict);
			}
			else {
				throw new SAXException(String.format("Unexpected element <%s>.", child.getTagName()));
			}
		}
	}

	private void importAttribute(final Element element, final boolean strict) throws SAXException {
		final String key = element.getAttribute("key");
		final ValueType type = ValueType.getTypeByName(element.getAttribute("type"));
		// Entries without a key or value attribute, or whose type name doesn't resolve to a known
		// type other than UNKNOWN, are rejected.
		if (key.isEmpty() || (type == null) || (type == ValueType.UNKNOWN) || !element.hasAttribute("value")) {
			throw new SAXException(String.format("Incomplete attribute in node '%s'.", path));
		}

		final ValueContainer value;
		try {
			value = ValueContainer.fromString(type, element.getAttribute("value"));
		}
		catch (final NumberFormatException e) {
			throw new SAXException(String.format("Bad value for '%s' in node '%s'.", key, path), e);
		}

		if (strict) {
			// Strict import replaces any existing metadata with NORMAL flags, no range and no
			// description, since createAttribute replaces the whole record.
			createAttribute(key, value, null, EnumSet.of(ConfigFlags.NORMAL), null);
		}
		else if (attributeExists(key, type)) {
			putAttribute(key, value);
		}
	}
}
