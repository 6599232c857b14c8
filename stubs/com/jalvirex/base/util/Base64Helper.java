// Stand-in for the maker's library, which no registry serves (see README.md).
package com.jalvirex.base.util;

import java.io.UnsupportedEncodingException;
import java.util.Base64;

/**
 * Stand-in for the maker's base library: Base64 on java.util.Base64. Encoding gives one line with padding; decoding uses the
 * MIME decoder, which skips line breaks (and any other character outside the alphabet).
 */
public final class Base64Helper {

	private Base64Helper() {
	}

	/** The standard Base64 text of data; "" for null. */
	public static String encode(byte[] data) {
		if (data == null) {
			return "";
		}
		return Base64.getEncoder().encodeToString(data);
	}

	/** The bytes of Base64 text; an empty array for null. */
	public static byte[] decode(String text) {
		if (text == null) {
			return new byte[0];
		}
		return Base64.getMimeDecoder().decode(text);
	}

	/** The decoded bytes read in the given charset. */
	public static String decodeToString(String text, String charset) throws UnsupportedEncodingException {
		return new String(decode(text), charset);
	}
}
