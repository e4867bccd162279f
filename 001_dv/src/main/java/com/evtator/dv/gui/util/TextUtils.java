package com.evtator.dv.gui.util;

import java.util.regex.Pattern;

/**
 * Simple class for common string conversions in literal display cases
 */
public class TextUtils {

	//Look for a lowercase letter which is directly followed by an uppercase one
	private static final Pattern CAMEL_PATTERN = Pattern.compile("([a-z])([A-Z])");

	/**
	 * Adds a space before uppercase letters in a string if they are preceded by lowercase letters
	 *
	 * @param input string like "camelToSpaceDoLike"
	 * @return string like "camel To Space Do Like"
	 */
	public static String camelToSpace(final String input) {
		// Only a lowercase letter followed by an uppercase one is split, so runs of capitals stay
		// together: "parseXMLFile" becomes "parse XMLFile".
		return CAMEL_PATTERN.matcher(input).replaceAll("$1 $2");
	}

	/**
	 * Replaces all underscores with spaces
	 *
	 * @param input string like "under_lined"
	 * @return string like "under lined"
	 */
	public static String underlineToSpace(final String input) {
		// The argument is a regex, but "_" has no special meaning in it, so it is matched
		// literally.
		return input.replaceAll("_", " ");
	}

	public static String capitalizeFirstLetter(final String input) {
		final String lowCase = input.toLowerCase();

		// Every letter after the first is lowercased, so "hELLO wORLD" becomes "Hello world", not
		// just a change of the first letter.
		return input.isEmpty() ? input : lowCase.substring(0, 1).toUpperCase() + lowCase.substring(1);
	}
}
