package com.evtator.dv.gui.util;

import java.util.regex.Pattern;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

/**
 * Simple, direct bidirectional String property <=> List-of-String+delimiter JavaFX Property binding.
 * <p>
 * This utility class allows you to keep a (delimiter separated) String property
 * in sync with a List&lt;String&gt;. String properties can be seperated with a
 * delimiter String while the List keeps the elements properly seperated.<br>
 * For example, with this neat little trick, you can keep a path list<br>
 * {"A" "B" "C"} in sync with a string<br>
 * "A<b>;</b>B<b>;</b>C" in a direct bidirectional binding, as long as you use<br>
 * the same delimiter in both cases (";" in this example).
 */
public class JoinedListStringBinding {

	/**
	 * Bind a string property and a String JavaFX List property seperated by delimiter.
	 * @param stringProperty The String property to bind to the delimiter seperated List content.
	 * @param list The String List property that is separated for the stringProperty.
	 * @param delimiter The string which is used to separate the List elements.
	 */
	public static void bindBidirectional(final SimpleStringProperty stringProperty,
		final ObservableList<String> list, final String delimiter) {
		stringProperty.addListener((observable, oldValue, newValue) -> {
			// Comparing against the joined list stops the echo: a value this listener wrote into
			// the list comes back through the list listener unchanged, so it returns here instead
			// of looping.
			final String joinedList = String.join(delimiter, list);
			if (joinedList.equals(newValue)) {
				return;
			}
			// The delimiter is quoted so characters like "." or "|" split literally. Because split
			// drops trailing empty strings, "A;B;" becomes {"A", "B"} and the string then rewrites
			// to "A;B".
			list.setAll(newValue.split(Pattern.quote(delimiter)));
		});
		list.addListener((ListChangeListener.Change<? extends String> change) -> {
			// The list is joined after the whole change, so an edit made of several steps still
			// sets the string only once.
			final String joinedString = String.join(delimiter, change.getList());
			// The same echo guard as above, for a string value that came from the string listener.
			if (joinedString.equals(stringProperty.get())) {
				return;
			}
			stringProperty.setValue(joinedString);
		});
	}
}
