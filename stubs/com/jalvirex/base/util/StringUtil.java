// Stand-in for the maker's library, which no registry serves (see README.md).
package com.jalvirex.base.util;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the maker's base library: more string helpers.
 */
public final class StringUtil {

	private StringUtil() {
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/** A random UUID as 32 lower-case hex digits, without dashes. */
	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * Splits on a literal delimiter like String.split does: empty pieces between delimiters are
	 * kept, trailing empty ones dropped, but the list has at least one element ("abc" with "_"
	 * gives ["abc"], "" gives [""]). null gives an empty list; an empty delimiter gives [str].
	 */
	public static List<String> split2List(String str, String delimiter) {
		List<String> result = new ArrayList<String>();
		if (str == null) {
			return result;
		}
		if (delimiter == null || delimiter.length() == 0) {
			result.add(str);
			return result;
		}
		int start = 0;
		int index;
		while ((index = str.indexOf(delimiter, start)) >= 0) {
			result.add(str.substring(start, index));
			start = index + delimiter.length();
		}
		result.add(str.substring(start));
		// drop trailing empty pieces, keeping at least one element
		while (result.size() > 1 && result.get(result.size() - 1).length() == 0) {
			result.remove(result.size() - 1);
		}
		return result;
	}
}
