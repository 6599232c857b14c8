// Stand-in for the maker's library, which no registry serves (see README.md).
package com.jalvirex.base.util.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the maker's base library: MD5 digests as hex text.
 */
public class MD5 {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/** The MD5 of the UTF-8 bytes of str (null counts as "") as 32 upper-case hex digits. */
	public String getMD5ofStr(String str) {
		byte[] input = (str == null ? "" : str).getBytes(StandardCharsets.UTF_8);
		byte[] digest;
		try {
			digest = MessageDigest.getInstance("MD5").digest(input);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		char[] out = new char[digest.length * 2];
		for (int i = 0; i < digest.length; i++) {
			out[2 * i] = HEX[(digest[i] >> 4) & 0x0F];
			out[2 * i + 1] = HEX[digest[i] & 0x0F];
		}
		return new String(out);
	}
}
