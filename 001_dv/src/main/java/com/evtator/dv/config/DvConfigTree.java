/*
 * Keeps a tree of configuration nodes. Each node is addressed by an absolute path that ends in a
 * slash, such as /mainloop/. Each lookup checks the path against a regex, splits it on slashes and
 * walks down from the root. The walk either stops with null at the first missing element or adds
 * each missing child through addChild. The tree holds one node listener and one attribute listener
 * in atomic references, read back through package-private accessors. Alongside sit ValueContainer
 * and ValueRange, whose type field selects which stored field is valid, and ConfigFlags, which
 * decodes a bit mask into an EnumSet.
 */
package com.evtator.dv.config;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Implements a tree of DvConfigNodes. Is accessed and navigated through those
 * nodes.
 */
public final class DvConfigTree implements DvConfigTreeImmuStruct {
	public static final String ATTRIBUTE_MODIFIER_PREFIX = "_";
	public static final String LIST_OPTIONS_SUFFIX = "ListOptions";
	public static final String LIST_OPTIONS_MULTI_SUFFIX = LIST_OPTIONS_SUFFIX + "Multi";
	public static final String FILE_CHOOSER_SUFFIX = "FileChooser";
	public static final String FILE_CHOOSER_TYPE_DIRECTORY = "DIRECTORY";
	public static final String FILE_CHOOSER_TYPE_OPEN_FILE = "OPEN";
	public static final String FILE_CHOOSER_TYPE_SAVE_FILE = "SAVE";
	public static final String UNIT_SUFFIX = "Unit";
	public static final String PRIORITY_ATTRIBUTES = "_priorityAttributes";

	/**
	 * Both node constants have a leading and a trailing slash, so they pass
	 * ABSOLUTE_NODE_PATH_REGEX and can go straight to getNode or getNodeExisting.
	 */
	public static final String MAINLOOP_NODE = "/mainloop/";
	public static final String SYSTEM_NODE = "/system/";

	/**
	 * One path element is one or more allowed characters followed by a slash, so every element,
	 * the last one included, must end in '/'.
	 */
	private static final String COMMON_NODE_PATH_REGEX = "([a-zA-Z-_\\d\\.]+/)";
	/**
	 * An absolute path is a leading slash then zero or more elements. "/" alone and "/mainloop/"
	 * match, while "/mainloop" without the trailing slash and "mainloop/" do not.
	 */
	private static final String ABSOLUTE_NODE_PATH_REGEX = ("^/" + COMMON_NODE_PATH_REGEX + "*$");
	/**
	 * A relative path has at least one element and no leading slash: "a/b/" matches, but "" and
	 * "/a/" do not.
	 */
	private static final String RELATIVE_NODE_PATH_REGEX = ("^" + COMMON_NODE_PATH_REGEX + "+$");

	// The root node (empty name), with this tree passed as its parent tree reference.
	private final DvConfigNode root;

	// Single listener notified of node changes anywhere in the tree.
	private final AtomicReference<DvConfigNode.NodeListener> globalNodeListener;

	// Single listener notified of attribute changes anywhere in the tree.
	private final AtomicReference<DvConfigNode.AttributeListener> globalAttributeListener;

	/**
	 * A new tree holds only the root, and both global listeners start unset.
	 */
	public DvConfigTree() {
		root = new DvConfigNode("", null, this);
		globalNodeListener = new AtomicReference<>(null);
		globalAttributeListener = new AtomicReference<>(null);
	}

	/**
	 * The return type is narrowed to DvConfigNode, which Java allows as a covariant override only
	 * because DvConfigNode is a subtype of the interface's node type.
	 */
	@Override
	public DvConfigNode getRoot() {
		return (root);
	}

	/**
	 * Shared lookup behind existsNode, getNode and getNodeExisting. A malformed path throws
	 * IllegalArgumentException from checkAbsoluteNodePath before any node is touched.
	 */
	private DvConfigNode getNodeInternal(final String nodePath, final boolean mustExist) {
		checkAbsoluteNodePath(nodePath);

		// The root is handled on its own because splitting "/" leaves no elements to walk.
		if ("/".equals(nodePath)) {
			return (root);
		}

		// String.split drops trailing empty strings but keeps the leading one, so "/mainloop/sub/"
		// becomes ["", "mainloop", "sub"], and the walk below starts at index 1.
		final String[] pathElements = nodePath.split("/");

		DvConfigNode currentNode = root;

		// Traverse tree, creating children on the fly.
		for (int i = 1; i < pathElements.length; i++) {
			DvConfigNode childNode = currentNode.getChild(pathElements[i]);

			if (childNode == null) {
				// Lookup-only callers get null at the first missing element, and nothing has been
				// created by then, so probing a path does not grow the tree.
				if (mustExist) {
					return (null);
				}

				// Otherwise the missing element is added under the current node and the walk goes
				// on into it; for "/a/b/" on an empty tree, both a and b are created.
				childNode = currentNode.addChild(pathElements[i]);
			}

			currentNode = childNode;
		}

		return (currentNode);
	}

	/**
	 * Never creates nodes and is true only if every element already exists, but a malformed path
	 * still throws rather than returning false.
	 */
	@Override
	public boolean existsNode(final String nodePath) {
		return ((getNodeInternal(nodePath, true) != null));
	}

	/**
	 * Creates every missing element on the way down, so this is the call that builds new branches.
	 */
	public DvConfigNode getNode(final String nodePath) {
		return (getNodeInternal(nodePath, false));
	}

	/**
	 * A missing node becomes a NoSuchElementException naming the path, instead of the null that
	 * getNodeInternal returns.
	 */
	@Override
	public DvConfigNode getNodeExisting(final String nodePath) {
		final DvConfigNode node = getNodeInternal(nodePath, true);
		if (node == null) {
			throw new NoSuchElementException(String.format("Node '%s' doesn't exist.", nodePath));
		}
		return (node);
	}

	/**
	 * Only one node listener is kept, so this replaces any earlier one, and null clears it. The
	 * AtomicReference makes the new value visible to threads that later call
	 * globalNodeListenerGet.
	 */
	public void globalNodeListenerSet(final DvConfigNode.NodeListener newGlobalListener) {
		if (newGlobalListener == null) {
			globalNodeListener.set(null);
		}
		else {
			globalNodeListener.set(newGlobalListener);
		}
	}

	/**
	 * Returns null when no node listener is set.
	 */
	DvConfigNode.NodeListener globalNodeListenerGet() {
		return (globalNodeListener.get());
	}

	/**
	 * Same single-slot rule, with null clearing it, as globalNodeListenerSet, but for attribute
	 * changes.
	 */
	public void globalAttributeListenerSet(final DvConfigNode.AttributeListener newGlobalListener) {
		if (newGlobalListener == null) {
			globalAttributeListener.set(null);
		}
		else {
			globalAttributeListener.set(newGlobalListener);
		}
	}

	DvConfigNode.AttributeListener globalAttributeListenerGet() {
		return (globalAttributeListener.get());
	}

	/**
	 * Null and empty paths are rejected before the regex so they get their own message.
	 */
	private static void checkAbsoluteNodePath(final String nodePath) {
		if ((nodePath == null) || (nodePath.length() == 0)) {
			throw new IllegalArgumentException("Absolute node path cannot be null or empty.");
		}

		if (!nodePath.matches(ABSOLUTE_NODE_PATH_REGEX)) {
			throw new IllegalArgumentException(String.format("Invalid absolute node path format: %s.", nodePath));
		}
	}

	/**
	 * Package-private check for paths written relative to a node, using RELATIVE_NODE_PATH_REGEX.
	 */
	static void checkRelativeNodePath(final String nodePath) {
		if ((nodePath == null) || (nodePath.length() == 0)) {
			throw new IllegalArgumentException("Relative node path cannot be null or empty.");
		}

		if (!nodePath.matches(RELATIVE_NODE_PATH_REGEX)) {
			throw new IllegalArgumentException(String.format("Invalid relative node path format: %s.", nodePath));
		}
	}

	/**
	 * Each type has a numeric code and a lower-case name, used for lookups in both directions;
	 * UNKNOWN has code -1 and a null name.
	 */
	public enum ValueType {
		UNKNOWN(-1, null),
		BOOL(0, "bool"),
		INT(1, "int"),
		LONG(2, "long"),
		FLOAT(3, "float"),
		DOUBLE(4, "double"),
		STRING(5, "string");

		private final int code;
		private final String name;
		/**
		 * These maps are declared after the constants, so values() is complete when their
		 * initializers run.
		 */
		private static final Map<String, ValueType> nameToEnumMap = initNameToEnumMap();
		private static final Map<Integer, ValueType> codeToEnumMap = initCodeToEnumMap();

		private ValueType(final int typeCode, final String typeName) {
			code = typeCode;
			name = typeName;
		}

		/**
		 * UNKNOWN's null name becomes a null key, which HashMap accepts, so getTypeByName(null)
		 * yields UNKNOWN.
		 */
		private static Map<String, ValueType> initNameToEnumMap() {
			Map<String, ValueType> nameToEnum = new HashMap<>();
			for (ValueType e : values()) {
				nameToEnum.put(e.name, e);
			}

			nameToEnum = Collections.unmodifiableMap(nameToEnum);
			return (nameToEnum);
		}

		private static Map<Integer, ValueType> initCodeToEnumMap() {
			Map<Integer, ValueType> codeToEnum = new HashMap<>();
			for (ValueType e : values()) {
				codeToEnum.put(e.code, e);
			}

			codeToEnum = Collections.unmodifiableMap(codeToEnum);
			return (codeToEnum);
		}

		public int getCode() {
			return (code);
		}

		public String getName() {
			return (name);
		}

		/**
		 * A name with no entry, such as "integer" or "Int", returns null rather than UNKNOWN.
		 */
		public static ValueType getTypeByName(final String typeName) {
			if (nameToEnumMap.containsKey(typeName)) {
				return (nameToEnumMap.get(typeName));
			}

			return (null);
		}

		/**
		 * getTypeByCode(4) gives DOUBLE and -1 gives UNKNOWN; any other unlisted code gives null.
		 */
		public static ValueType getTypeByCode(final int typeCode) {
			if (codeToEnumMap.containsKey(typeCode)) {
				return (codeToEnumMap.get(typeCode));
			}

			return (null);
		}

		@Override
		public String toString() {
			return (getName());
		}
	}

	/**
	 * Holds one value of a ValueType. The type field marks which field is meaningful, and the
	 * other fields keep their defaults.
	 */
	public static final class ValueContainer {
		private static final String TYPE_ERROR_MESSAGE = "Tried to access '%s' ValueContainer, but type is '%s'.";

		private ValueType type;

		private boolean boolValue;
		private int intValue;
		private long longValue;
		private float floatValue;
		private double doubleValue;
		private String stringValue;

		/**
		 * Null text and the UNKNOWN type both yield null; unparsable numbers throw
		 * NumberFormatException from the parse calls.
		 */
		public static ValueContainer fromString(final ValueType type, final String valueString) {
			if (valueString == null) {
				return (null);
			}

			switch (type) {
				case BOOL:
					// Only the exact lower-case "true" gives true; "TRUE", "1" or "yes" give false
					// rather than an error.
					if ("true".equals(valueString)) {
						return (new ValueContainer(true));
					}
					return (new ValueContainer(false));
				case INT:
					return (new ValueContainer(Integer.parseInt(valueString)));
				case LONG:
					return (new ValueContainer(Long.parseLong(valueString)));
				case FLOAT:
					return (new ValueContainer(Float.parseFloat(valueString)));
				case DOUBLE:
					return (new ValueContainer(Double.parseDouble(valueString)));
				case STRING:
					return (new ValueContainer(valueString));
				default:
					return (null);
			}
		}

		/**
		 * Each constructor stores the value before setting the final type, so type and value agree
		 * once construction ends.
		 */
		public ValueContainer(final boolean newValue) {
			type = ValueType.UNKNOWN;
			boolValue = newValue;
			type = ValueType.BOOL;
		}

		public ValueContainer(final int newValue) {
			type = ValueType.UNKNOWN;
			intValue = newValue;
			type = ValueType.INT;
		}

		public ValueContainer(final long newValue) {
			type = ValueType.UNKNOWN;
			longValue = newValue;
			type = ValueType.LONG;
		}

		public ValueContainer(final float newValue) {
			type = ValueType.UNKNOWN;
			floatValue = newValue;
			type = ValueType.FLOAT;
		}

		public ValueContainer(final double newValue) {
			type = ValueType.UNKNOWN;
			doubleValue = newValue;
			type = ValueType.DOUBLE;
		}

		public ValueContainer(final String newValue) {
			type = ValueType.UNKNOWN;
			stringValue = newValue;
			type = ValueType.STRING;
		}

		public ValueType getType() {
			return (type);
		}

		/**
		 * Each getter checks the stored type and throws IllegalAccessError on a mismatch, so an
		 * INT container read through getLong fails rather than widening.
		 */
		public boolean getBoolean() {
			if (type != ValueType.BOOL) {
				throw new IllegalAccessError(String.format(TYPE_ERROR_MESSAGE, ValueType.BOOL, type));
			}

			return (boolValue);
		}

		public int getInt() {
			if (type != ValueType.INT) {
				throw new IllegalAccessError(String.format(TYPE_ERROR_MESSAGE, ValueType.INT, type));
			}

			return (intValue);
		}

		public long getLong() {
			if (type != ValueType.LONG) {
				throw new IllegalAccessError(String.format(TYPE_ERROR_MESSAGE, ValueType.LONG, type));
			}

			return (longValue);
		}

		public float getFloat() {
			if (type != ValueType.FLOAT) {
				throw new IllegalAccessError(String.format(TYPE_ERROR_MESSAGE, ValueType.FLOAT, type));
			}

			return (floatValue);
		}

		public double getDouble() {
			if (type != ValueType.DOUBLE) {
				throw new IllegalAccessError(String.format(TYPE_ERROR_MESSAGE, ValueType.DOUBLE, type));
			}

			return (doubleValue);
		}

		public String getString() {
			if (type != ValueType.STRING) {
				throw new IllegalAccessError(String.format(TYPE_ERROR_MESSAGE, ValueType.STRING, type));
			}

			return (stringValue);
		}

		@Override
		public String toString() {
			// Gives text that fromString with the same type parses back, e.g. new
			// ValueContainer(42) gives "42"; UNKNOWN gives an empty string.
			switch (type) {
				case BOOL:
					return (boolValue ? "true" : "false");
				case INT:
					return (Integer.toString(intValue));
				case LONG:
					return (Long.toString(longValue));
				case FLOAT:
					return (Float.toString(floatValue));
				case DOUBLE:
					return (Double.toString(doubleValue));
				case STRING:
					return (stringValue);
				default:
					return ("");
			}
		}

		/**
		 * Mixes the type's hash with only the field that type selects, using the boxed wrappers'
		 * formulas, so the unused fields never affect the result.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = ((prime * result) + ((type == null) ? 0 : type.hashCode()));
			switch (type) {
				case BOOL:
					result = ((prime * result) + (boolValue ? 1231 : 1237));
					break;
				case INT:
					result = ((prime * result) + intValue);
					break;
				case LONG:
					result = ((prime * result) + ((int) (longValue ^ (longValue >>> 32))));
					break;
				case FLOAT:
					result = ((prime * result) + Float.floatToIntBits(floatValue));
					break;
				case DOUBLE:
					long longDouble = Double.doubleToLongBits(doubleValue);
					result = ((prime * result) + ((int) (longDouble ^ (longDouble >>> 32))));
					break;
				case STRING:
					result = ((prime * result) + ((stringValue == null) ? 0 : stringValue.hashCode()));
					break;
				default:
					break;
			}
			return (result);
		}

		/**
		 * Types must match first; then only the selected field is compared, and UNKNOWN never
		 * equals a different instance.
		 */
		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return (true);
			}

			if (obj == null) {
				return (false);
			}

			if (getClass() != obj.getClass()) {
				return (false);
			}

			final ValueContainer other = (ValueContainer) obj;

			if (type != other.type) {
				return (false);
			}

			switch (type) {
				case BOOL:
					return (boolValue == other.boolValue);
				case INT:
					return (intValue == other.intValue);
				case LONG:
					return (longValue == other.longValue);
				case FLOAT:
					return (floatValue == other.floatValue);
				case DOUBLE:
					return (doubleValue == other.doubleValue);
				case STRING:
					return (stringValue.equals(other.stringValue));
				default:
					return (false);
			}
		}
	}

	/**
	 * Keeps a min/max pair in one of two forms, LONG for integral bounds or DOUBLE for floating
	 * bounds; the type field says which pair holds the data.
	 */
	public static final class ValueRange {
		private static final String TYPE_ERROR_MESSAGE = "Tried to access '%s' ValueRange, but type is '%s'.";

		private ValueType type;

		private long minLong;
		private long maxLong;
		private double minDouble;
		private double maxDouble;

		/**
		 * INT and STRING bounds become a LONG range, FLOAT bounds are widened into a DOUBLE range,
		 * and BOOL ignores the text and gives LONG 0..0. For example, INT "1|10" yields LONG
		 * 1..10. For the other types, text without a '|' throws ArrayIndexOutOfBoundsException at
		 * rangeParts[1].
		 */
		public static ValueRange fromString(final ValueType type, final String valueRangeString) {
			if (valueRangeString == null) {
				return (null);
			}

			// Range format is "min|max".
			final String[] rangeParts = valueRangeString.split("\\|");

			switch (type) {
				case BOOL:
					return (new ValueRange(0L, 0L));
				case INT:
					return (new ValueRange(Integer.parseInt(rangeParts[0]), Integer.parseInt(rangeParts[1])));
				case LONG:
					return (new ValueRange(Long.parseLong(rangeParts[0]), Long.parseLong(rangeParts[1])));
				case FLOAT:
					return (new ValueRange(Float.parseFloat(rangeParts[0]), Float.parseFloat(rangeParts[1])));
				case DOUBLE:
					return (new ValueRange(Double.parseDouble(rangeParts[0]), Double.parseDouble(rangeParts[1])));
				case STRING:
					return (new ValueRange(Integer.parseInt(rangeParts[0]), Integer.parseInt(rangeParts[1])));
				default:
					return (null);
			}
		}

		/**
		 * Equal bounds are accepted, so 5..5 is allowed, while 6..5 throws
		 * IllegalArgumentException.
		 */
		public ValueRange(final long minValue, final long maxValue) {
			type = ValueType.UNKNOWN;

			if (minValue > maxValue) {
				throw new IllegalArgumentException("Minimum range cannot be bigger than maximum range.");
			}

			minLong = minValue;
			maxLong = maxValue;

			type = ValueType.LONG;
		}

		public ValueRange(final double minValue, final double maxValue) {
			type = ValueType.UNKNOWN;

			if (minValue > maxValue) {
				throw new IllegalArgumentException("Minimum range cannot be bigger than maximum range.");
			}

			minDouble = minValue;
			maxDouble = maxValue;

			type = ValueType.DOUBLE;
		}

		public ValueType getType() {
			return (type);
		}

		/**
		 * Bounds can be read only in the matching form, so a range built from INT text must be
		 * read with getMinLong, not getMinDouble.
		 */
		public long getMinLong() {
			if (type != ValueType.LONG) {
				throw new IllegalAccessError(String.format(TYPE_ERROR_MESSAGE, ValueType.LONG, type));
			}

			return (minLong);
		}

		public long getMaxLong() {
			if (type != ValueType.LONG) {
				throw new IllegalAccessError(String.format(TYPE_ERROR_MESSAGE, ValueType.LONG, type));
			}

			return (maxLong);
		}

		public double getMinDouble() {
			if (type != ValueType.DOUBLE) {
				throw new IllegalAccessError(String.format(TYPE_ERROR_MESSAGE, ValueType.DOUBLE, type));
			}

			return (minDouble);
		}

		public double getMaxDouble() {
			if (type != ValueType.DOUBLE) {
				throw new IllegalAccessError(String.format(TYPE_ERROR_MESSAGE, ValueType.DOUBLE, type));
			}

			return (maxDouble);
		}

		/**
		 * DOUBLE ranges print with %g, so 0.5 to 1.5 gives "Min: 0.500000, Max: 1.50000"; every
		 * other type prints the long bounds with %d.
		 */
		@Override
		public String toString() {
			if (type == ValueType.DOUBLE) {
				return (String.format("Min: %g, Max: %g", minDouble, maxDouble));
			}
			else {
				return (String.format("Min: %d, Max: %d", minLong, maxLong));
			}
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = ((prime * result) + ((type == null) ? 0 : type.hashCode()));
			switch (type) {
				case LONG:
					result = ((prime * result) + ((int) (minLong ^ (minLong >>> 32))));
					result = ((prime * result) + ((int) (maxLong ^ (maxLong >>> 32))));
					break;
				case DOUBLE:
					long longDouble = Double.doubleToLongBits(minDouble);
					result = ((prime * result) + ((int) (longDouble ^ (longDouble >>> 32))));
					longDouble = Double.doubleToLongBits(maxDouble);
					result = ((prime * result) + ((int) (longDouble ^ (longDouble >>> 32))));
					break;
				default:
					break;
			}
			return (result);
		}

		/**
		 * Types are matched first, so a LONG range 0..1 never equals a DOUBLE range 0.0..1.0; then
		 * only the selected pair is compared.
		 */
		@Override
		public boolean equals(final Object obj) {
			if (this == obj) {
				return (true);
			}

			if (obj == null) {
				return (false);
			}

			if (getClass() != obj.getClass()) {
				return (false);
			}

			final ValueRange other = (ValueRange) obj;

			if (type != other.type) {
				return (false);
			}

			switch (type) {
				case LONG:
					return ((minLong == other.minLong) && (maxLong == other.maxLong));
				case DOUBLE:
					return ((minDouble == other.minDouble) && (maxDouble == other.maxDouble));
				default:
					return (false);
			}
		}
	}

	/**
	 * Apart from NORMAL at 0, each code is a distinct power of two, so one stored integer can
	 * combine several flags.
	 */
	public enum ConfigFlags {
		NORMAL(0, "NORMAL"),
		READ_ONLY(1, "READ_ONLY"),
		NO_EXPORT(2, "NO_EXPORT"),
		IMPORTED(4, "IMPORTED");

		private final int code;
		private final String name;
		private static final Map<String, ConfigFlags> nameToEnumMap = initNameToEnumMap();
		private static final Map<Integer, ConfigFlags> codeToEnumMap = initCodeToEnumMap();

		/**
		 * Decodes the low three bits, and the set always holds exactly one of NORMAL or READ_ONLY;
		 * higher bits are ignored. For example, 6 (binary 110) gives NORMAL, NO_EXPORT and
		 * IMPORTED, while 3 gives READ_ONLY and NO_EXPORT.
		 */
		public static EnumSet<ConfigFlags> fromInteger(final int typeCode) {
			final EnumSet<ConfigFlags> flags = EnumSet.noneOf(ConfigFlags.class);

			// Without the read-only bit, the flags count as NORMAL.
			if ((typeCode & 0x01) != 0) {
				flags.add(READ_ONLY);
			}
			else {
				flags.add(NORMAL);
			}

			if ((typeCode & 0x02) != 0) {
				flags.add(NO_EXPORT);
			}

			if ((typeCode & 0x04) != 0) {
				flags.add(IMPORTED);
			}

			return (flags);
		}

		private ConfigFlags(final int flagCode, final String flagName) {
			code = flagCode;
			name = flagName;
		}

		private static Map<String, ConfigFlags> initNameToEnumMap() {
			Map<String, ConfigFlags> nameToEnum = new HashMap<>();
			for (ConfigFlags e : values()) {
				nameToEnum.put(e.name, e);
			}

			nameToEnum = Collections.unmodifiableMap(nameToEnum);
			return (nameToEnum);
		}

		private static Map<Integer, ConfigFlags> initCodeToEnumMap() {
			Map<Integer, ConfigFlags> codeToEnum = new HashMap<>();
			for (ConfigFlags e : values()) {
				codeToEnum.put(e.code, e);
			}

			codeToEnum = Collections.unmodifiableMap(codeToEnum);
			return (codeToEnum);
		}

		public int getCode() {
			return (code);
		}

		public String getName() {
			return (name);
		}

		/**
		 * The name must match the flag name exactly; anything else returns null.
		 */
		public static ConfigFlags getFlagByName(final String flagName) {
			if (nameToEnumMap.containsKey(flagName)) {
				return (nameToEnumMap.get(flagName));
			}

			return (null);
		}

		/**
		 * Finds single flags only: a combined mask such as 3 has no entry and returns null, so
		 * masks go through fromInteger.
		 */
		public static ConfigFlags getFlagByCode(final int flagCode) {
			if (codeToEnumMap.containsKey(flagCode)) {
				return (codeToEnumMap.get(flagCode));
			}

			return (null);
		}

		@Override
		public String toString() {
			return (getName());
		}
	}
}
