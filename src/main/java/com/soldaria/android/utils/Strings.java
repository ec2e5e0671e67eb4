package com.soldaria.android.utils;

/**
 * String helpers.
 */
public final class Strings {

	private Strings() {
	}

	/**
	 * @param s a string, or null
	 * @return true if s is null or has no characters
	 */
	public static boolean isEmpty(String s) {
		// Only null and "" count as empty. Whitespace does not, unlike Utils.isBlank.
		return s == null || s.length() == 0;
	}

	/**
	 * @param s a string, or null
	 * @return true if s has at least one character
	 */
	public static boolean notEmpty(String s) {
		return !isEmpty(s);
	}

	/**
	 * Joins the parts with the separator between them.
	 *
	 * @param separator what stands between two parts
	 * @param parts the parts, null ones written as "null"
	 * @return the joined string; empty if there are no parts
	 */
	public static String join(String separator, String[] parts) {
		StringBuilder joined = new StringBuilder();
		// A null parts array gives an empty string.
		for (int i = 0; parts != null && i < parts.length; i++) {
			if (i > 0) {
				joined.append(separator);
			}
			// StringBuilder writes a null as "null". For example, join(", ", {"a", null}) gives
			// "a, null".
			joined.append(parts[i]);
		}
		return joined.toString();
	}
}
