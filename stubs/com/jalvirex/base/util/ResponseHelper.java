// Stand-in for the maker's library, which no registry serves (see README.md).
package com.jalvirex.base.util;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletResponse;

/**
 * Stand-in for the maker's base library: writes text to a response.
 */
public final class ResponseHelper {

	private ResponseHelper() {
	}

	/**
	 * Writes text as UTF-8 and flushes; the content type becomes text/plain;charset=UTF-8 unless
	 * one is already set. null text writes nothing.
	 */
	public static void print(ServletResponse response, String text) throws IOException {
		if (response.getContentType() == null) {
			response.setContentType("text/plain;charset=UTF-8");
		}
		response.setCharacterEncoding("UTF-8");
		PrintWriter writer = response.getWriter();
		if (text != null) {
			writer.write(text);
		}
		writer.flush();
	}
}
