package com.evtator.dv.gui.util;

import com.evtator.dv.config.ContainerUtil;
import com.evtator.dv.config.DvConfigNode;
import com.evtator.dv.config.DvConfigNodeImmuStruct;
import com.evtator.dv.config.DvConfigTree;
import com.evtator.dv.util.Promise;
import com.evtator.dv.util.ThreadUtil;

import java.lang.ref.WeakReference;
import java.util.NoSuchElementException;

import javafx.beans.property.Property;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;

/**
 * Connector class to connect a dv config attribute with a Property object.
 * Sets the configuration attribute if the property has changed.
 *
 * @param <T> Property<T> type
 */
public class PropertyAttributeListenerConnector<T> implements DvConfigNode.AttributeListener {

	private final String attributeName;
	/**
	 * Property and node are held weakly so that this connector, kept alive by the node's listener
	 * list, does not keep the UI property alive.
	 */
	private final WeakReference<Property<T>> wProp;
	private final WeakReference<DvConfigNodeImmuStruct> wNode;
	/**
	 * A strong field is needed because the property only gets a WeakChangeListener; without this
	 * field the lambda could be collected and the sync would stop.
	 */
	private final ChangeListener<T> propertyChangeListener;
	private WeakChangeListener<T> weakPropertyChangeListener = null;
	private DvConfigTree.ValueType valueType;

	private PropertyAttributeListenerConnector(final Property<T> property,
		final DvConfigNodeImmuStruct node, final String attribute) {
		super();
		this.attributeName = attribute;
		this.wProp = new WeakReference<>(property);
		this.wNode = new WeakReference<>(node);

		// check for value type of attribute
		valueType = node.getAttributeType(this.attributeName);

		// set property value if attribute exists
		setValueIfAttributeExists();

		// The listener reaches the property only through observable: capturing it would keep it
		// alive through the node's listener list.
		propertyChangeListener = (observable, oldValue, newValue) -> {
			try {
				final T attributeValue = unpackContainer(node.getAttribute(this.attributeName, valueType));
				// Writing only when the value differs stops the property-to-attribute-to-property
				// loop. READ_ONLY attributes are never written from the UI, and null is never written.
				if ((newValue != null) && (!newValue.equals(attributeValue))
					&& (!node.getAttributeFlags(attributeName, valueType).contains(DvConfigTree.ConfigFlags.READ_ONLY))) {
					node.putAttribute(attributeName, packContainer(newValue));
				}
			}
			catch (final NoSuchElementException e) {
				// seems this attribute no longer exists, we remove the listener to avoid
				// issues.
				observable.removeListener(weakPropertyChangeListener);
			}
		};

		weakPropertyChangeListener = new WeakChangeListener<>(propertyChangeListener);
		property.addListener(weakPropertyChangeListener);
	}

	/**
	 * Set the property value if the attribute exists
	 */
	public void setValueIfAttributeExists() {
		final DvConfigNodeImmuStruct node = wNode.get();
		final Property<T> property = wProp.get();
		if ((node == null) || (property == null)) {
			return;
		}
		if (node.attributeExists(attributeName, valueType)) {
			final T value = unpackContainer(node.getAttribute(this.attributeName, valueType));
			// A null value leaves the property untouched; an equal value skips setValue, so
			// property listeners do not fire.
			if ((value != null) && !value.equals(property.getValue())) {
				property.setValue(value);
			}
		}
	}

	@Override
	public Promise changed(final DvConfigNode node, final AttributeEvents event,
		final String changeKey, final DvConfigTree.ValueType type,
		final DvConfigTree.ValueContainer changeValue) {
		final Property<T> property = wProp.get();
		if (property == null) {
			// Once the property is collected, the listener removes itself from the node the next
			// time any attribute changes.
			node.removeAttributeListener(this);
			return null;
		}
		if (changeKey.equals(attributeName)) {
			if (event == AttributeEvents.ADDED) {
				// The type is read again on ADDED, because a re-created attribute can have a
				// different type than the one captured at construction.
				valueType = node.getAttributeType(attributeName);
			}

			if ((event == AttributeEvents.ADDED) || (event == AttributeEvents.MODIFIED)) {
				final T newValue = unpackContainer(changeValue);
				// The returned Promise completes only after the FX thread has applied the value.
				final Promise p = new Promise();
				ThreadUtil.ensureFXThread(() -> {
					property.setValue(newValue);
					p.complete();
				});
				return p;
			}
		}
		return null;
	}

	/**
	 * Create a new #PropertyAttributeListenerConnector to synchronize the property
	 * with the Config attribute
	 *
	 * @param property  The property that should be synchronized with the Config
	 *                  attribute
	 * @param node      The Config node which owns the attribute
	 * @param attribute The attribute name to connect with
	 * @param <T>       The type of the property
	 */
	public static <T> void connect(final Property<T> property,
		final DvConfigNodeImmuStruct node, final String attribute) {
		final PropertyAttributeListenerConnector<T> connector =
			new PropertyAttributeListenerConnector<>(
				property, node, attribute);
		node.addAttributeListener(connector);
		// This runs a second time after registration, so a value written between construction and
		// addAttributeListener still reaches the property.
		connector.setValueIfAttributeExists();
	}

	private T unpackContainer(final DvConfigTree.ValueContainer container) {
		return ContainerUtil.unpackContainer(container, valueType);
	}

	private DvConfigTree.ValueContainer packContainer(final T value) {
		return ContainerUtil.packContainer(value, valueType);
	}
}
