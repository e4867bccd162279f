/*
 * Converts between DvConfigTree.ValueContainer and boxed Java values, picking the getter or
 * constructor from the given ValueType.
 */
package com.evtator.dv.config;

public class ContainerUtil {
	@SuppressWarnings("unchecked")
	public static <T> T unpackContainer(final DvConfigTree.ValueContainer container, final DvConfigTree.ValueType type) {
		switch (type) {
			// Any type not listed falls through to UNKNOWN and yields null.
			default:
			case UNKNOWN:
				return null;

			case BOOL:
				return (T) Boolean.valueOf(container.getBoolean());
			case INT:
				return (T) Integer.valueOf(container.getInt());
			case LONG:
				return (T) Long.valueOf(container.getLong());
			case FLOAT:
				return (T) Float.valueOf(container.getFloat());
			case DOUBLE:
				return (T) Double.valueOf(container.getDouble());
			case STRING:
				return (T) container.getString();
		}
	}

	/**
	 * Throws ClassCastException when the value does not fit the type; numeric types accept any
	 * Number and convert it, so packContainer of Integer 5 with LONG gives a container built from
	 * 5L.
	 */
	public static <T> DvConfigTree.ValueContainer packContainer(final T value, final DvConfigTree.ValueType type) {
		switch (type) {
			default:
			case UNKNOWN:
				return null;

			case BOOL:
				return new DvConfigTree.ValueContainer(((Boolean) value).booleanValue());
			case INT:
				return new DvConfigTree.ValueContainer(((Number) value).intValue());
			case LONG:
				return new DvConfigTree.ValueContainer(((Number) value).longValue());
			case FLOAT:
				return new DvConfigTree.ValueContainer(((Number) value).floatValue());
			case DOUBLE:
				return new DvConfigTree.ValueContainer(((Number) value).doubleValue());
			case STRING:
				return new DvConfigTree.ValueContainer((String) value);
		}
	}
}
