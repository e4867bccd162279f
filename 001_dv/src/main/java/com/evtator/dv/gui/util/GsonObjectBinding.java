/*
 * Keeps a JSON string property and a typed object property in sync through a shared Gson instance.
 * Each direction compares by equals before writing, so the echo from the other side stops after
 * one round. serialize uses the same Gson settings.
 */
package com.evtator.dv.gui.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;

public class GsonObjectBinding {

	/**
	 * Allows NaN and infinite floating-point values to be written instead of rejected.
	 */
	private static final Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();

	public static <T> void bindBidirectional(final SimpleStringProperty property,
	                                         final SimpleObjectProperty<T> objectProperty, final Class<T> objectClass) {
		property.addListener((val, oldValue, newValue) -> {
			// A null parse result, for example from a null string, leaves the object unchanged.
			T obj = gson.fromJson(newValue, objectClass);
			if (obj != null && !obj.equals(objectProperty.get())) {
				objectProperty.set(obj);
			}
		});

		objectProperty.addListener((val, oldValue, newValue) -> {
			// Writes JSON only when the new object differs from what the current string already
			// parses to, which ends the feedback loop.
			T obj = gson.fromJson(property.get(), objectClass);
			if (newValue != null && !newValue.equals(obj)) {
				property.setValue(gson.toJson(newValue));
			}
		});
	}

	public static <T> String serialize(T object) {
		return gson.toJson(object);
	}
}
