// Stand-in for the maker's library, which no registry serves (see README.md).
package com.jalvirex.base.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the maker's base library: date formatting and parsing.
 */
public final class DateHelper {

	public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private DateHelper() {
	}

	/** date as "yyyy-MM-dd HH:mm:ss"; "" for null. */
	public static String formatDate(Date date) {
		return formatDate(date, DEFAULT_PATTERN);
	}

	/** date in the given SimpleDateFormat pattern; "" for null. */
	public static String formatDate(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * Parses text with the pattern, non-lenient; the whole text must match. null when text is
	 * empty or cannot be parsed.
	 */
	public static Date parseString(String text, String pattern) {
		if (text == null || text.length() == 0 || pattern == null) {
			return null;
		}
		try {
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			format.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			Date date = format.parse(text, position);
			if (date == null || position.getIndex() != text.length()) {
				return null;
			}
			return date;
		} catch (IllegalArgumentException e) {
			// a bad pattern
			return null;
		}
	}
}
