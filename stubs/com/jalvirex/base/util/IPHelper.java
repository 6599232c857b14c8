// Stand-in for the maker's library, which no registry serves (see README.md).
package com.jalvirex.base.util;

import javax.servlet.http.HttpServletRequest;

/**
 * Stand-in for the maker's base library: the client's IP address.
 */
public final class IPHelper {

	private IPHelper() {
	}

	/**
	 * The first address in X-Forwarded-For, else X-Real-IP, else request.getRemoteAddr().
	 * Empty and "unknown" header values are skipped. These headers are set by the client unless a
	 * proxy in front overwrites them.
	 */
	public static String getIpAddr(HttpServletRequest request) {
		String forwarded = request.getHeader("X-Forwarded-For");
		if (forwarded != null) {
			String first = forwarded.split(",", -1)[0].trim();
			if (isUsable(first)) {
				return first;
			}
		}
		String realIp = request.getHeader("X-Real-IP");
		if (realIp != null && isUsable(realIp.trim())) {
			return realIp.trim();
		}
		return request.getRemoteAddr();
	}

	private static boolean isUsable(String ip) {
		return ip.length() > 0 && !"unknown".equalsIgnoreCase(ip);
	}
}
