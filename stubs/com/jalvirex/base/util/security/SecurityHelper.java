// Stand-in for the maker's library, which no registry serves (see README.md).
package com.jalvirex.base.util.security;

/**
 * Stand-in for the maker's base library: security helpers.
 */
public final class SecurityHelper {

	private SecurityHelper() {
	}

	/** The MD5 of the UTF-8 bytes of str (null counts as "") as 32 upper-case hex digits. */
	public static String getMD5of32Str(String str) {
		return new MD5().getMD5ofStr(str);
	}
}
