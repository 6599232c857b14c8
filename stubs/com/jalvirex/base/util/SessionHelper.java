// Stand-in for the maker's library, which no registry serves (see README.md).
package com.jalvirex.base.util;

import javax.servlet.http.HttpSession;

/**
 * Stand-in for the maker's base library: reads session attributes.
 */
public final class SessionHelper {

	private SessionHelper() {
	}

	/** The attribute, or null when absent or there is no session. */
	public static Object getObject(String name, HttpSession session) {
		if (session == null || name == null) {
			return null;
		}
		return session.getAttribute(name);
	}

	/** String.valueOf the attribute, or "" when absent or null. */
	public static String getString(String name, HttpSession session) {
		Object value = getObject(name, session);
		return value == null ? "" : String.valueOf(value);
	}
}
