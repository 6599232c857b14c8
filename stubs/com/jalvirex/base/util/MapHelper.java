// Stand-in for the maker's library, which no registry serves (see README.md).
package com.jalvirex.base.util;

import java.util.Map;

/**
 * Stand-in for the maker's base library: typed reads from a map.
 */
public final class MapHelper {

	private MapHelper() {
	}

	/** String.valueOf the value, or "" when the map or the value is null. */
	public static String getString(Map map, Object key) {
		if (map == null) {
			return "";
		}
		Object value = map.get(key);
		return value == null ? "" : String.valueOf(value);
	}

	/** The value as an int (numbers directly, text via ConvertHelper), 0 when absent or bad. */
	public static int getInt(Map map, Object key) {
		Object value = map == null ? null : map.get(key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		return value == null ? 0 : ConvertHelper.strToInt(String.valueOf(value));
	}

	/** The value as a long (numbers directly, text via ConvertHelper), 0 when absent or bad. */
	public static long getLong(Map map, Object key) {
		Object value = map == null ? null : map.get(key);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		return value == null ? 0L : ConvertHelper.strToLong(String.valueOf(value));
	}
}
