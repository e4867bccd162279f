package com.evtator.dv.gui.util;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.StringProperty;

/**
 * Utility class to create a filter function for search string.
 */
public class SearchTermBinding {

	/**
	 * Return a BooleanBinding that filters the name property by searchterm if the name contains it
	 *
	 * @param name       Name string
	 * @param searchTerm StringProperty that should be filtered for
	 * @return Return true if name contains search term
	 */
	public static BooleanBinding forName(final String name, final StringProperty searchTerm) {
		// All spaces are removed from the search term but not from the name, so "my mod" matches
		// "mymodule" but not "my module". An empty term matches every name. A null term throws.
		return Bindings.createBooleanBinding(() -> {
			return name.toLowerCase()
				.contains(searchTerm.getValue().replaceAll(" ", "").toLowerCase());
		}, searchTerm);
	}
}
