// Stand-in for the maker's library, which no registry serves (see README.md).
package com.jalvirex.base.util;

import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for the maker's base library: reads request parameters and attributes.
 */
public final class RequestHelper {

	private RequestHelper() {
	}

	/** The parameter value, or "" when absent. */
	public static String getString(HttpServletRequest request, String name) {
		if (request == null) {
			return "";
		}
		String value = request.getParameter(name);
		return value == null ? "" : value;
	}

	/** The parameter as an int, 0 when absent or not a number. */
	public static int getInt(HttpServletRequest request, String name) {
		return ConvertHelper.strToInt(getString(request, name));
	}

	/** String.valueOf the attribute, or "" when absent. */
	public static String getStrAttribute(HttpServletRequest request, String name) {
		if (request == null) {
			return "";
		}
		Object value = request.getAttribute(name);
		return value == null ? "" : String.valueOf(value);
	}
}
