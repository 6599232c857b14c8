// Stand-in for the maker's library, which no registry serves (see README.md).
package com.jalvirex.base.util;

import java.util.List;

/**
 * Stand-in for the maker's base library: small string helpers.
 */
public final class StringHelper {

	private StringHelper() {
	}

	/** True when str is null or "". */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/** Replaces every literal occurrence of find; str is returned as is when it or find is empty. */
	public static String replace(String str, String find, String repl) {
		if (isEmpty(str) || isEmpty(find)) {
			return str;
		}
		return str.replace(find, repl == null ? "" : repl);
	}

	/**
	 * Splits on a literal delimiter. Never null: null or "" gives an empty array. Empty pieces
	 * between delimiters are kept, trailing empty pieces are dropped (as String.split does).
	 */
	public static String[] split(String str, String delimiter) {
		List<String> pieces = StringUtil.split2List(str, delimiter);
		if (pieces.size() == 1 && pieces.get(0).length() == 0) {
			return new String[0];
		}
		return pieces.toArray(new String[pieces.size()]);
	}
}
