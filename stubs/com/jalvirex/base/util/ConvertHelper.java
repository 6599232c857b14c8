// Stand-in for the maker's library, which no registry serves (see README.md).
package com.jalvirex.base.util;

/**
 * Stand-in for the maker's base library: text to number conversions that never throw.
 */
public final class ConvertHelper {

	private ConvertHelper() {
	}

	/** The trimmed text as an int, or 0 when null or not an int. */
	public static int strToInt(String str) {
		if (str == null) {
			return 0;
		}
		try {
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The trimmed text as a long, or 0 when null or not a long. */
	public static long strToLong(String str) {
		if (str == null) {
			return 0L;
		}
		try {
			return Long.parseLong(str.trim());
		} catch (NumberFormatException e) {
			return 0L;
		}
	}
}
