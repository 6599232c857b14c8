// Stand-in for the maker's library, which no registry serves (see README.md).
package com.jalvirex.base.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Stand-in for the maker's base library: file helpers. Failures are logged, not thrown.
 */
public final class FileHelper {

	private static final Logger logger = Logger.getLogger(FileHelper.class);

	private FileHelper() {
	}

	/**
	 * Turns "\" into "/", collapses repeated "/", and resolves "." and ".." textually. A leading
	 * "/" and a trailing "/" are kept; ".." above the start of a relative path is kept, above the
	 * root of an absolute one dropped. null gives null.
	 */
	public static String normalize(String path) {
		if (path == null) {
			return null;
		}
		String p = path.replace('\\', '/');
		if (p.length() == 0) {
			return p;
		}
		boolean absolute = p.startsWith("/");
		boolean trailing = p.endsWith("/") && p.length() > 1;
		List<String> parts = new ArrayList<String>();
		for (String part : p.split("/")) {
			if (part.length() == 0 || ".".equals(part)) {
				continue;
			}
			if ("..".equals(part)) {
				if (!parts.isEmpty() && !"..".equals(parts.get(parts.size() - 1))) {
					parts.remove(parts.size() - 1);
				} else if (!absolute) {
					parts.add(part);
				}
				continue;
			}
			parts.add(part);
		}
		StringBuilder sb = new StringBuilder();
		if (absolute) {
			sb.append('/');
		}
		for (int i = 0; i < parts.size(); i++) {
			if (i > 0) {
				sb.append('/');
			}
			sb.append(parts.get(i));
		}
		if (trailing && parts.size() > 0) {
			sb.append('/');
		}
		if (sb.length() == 0) {
			return ".";
		}
		return sb.toString();
	}

	public static boolean exists(String path) {
		return path != null && new File(path).exists();
	}

	/** Creates the file (and its parent folders) when absent; true when it exists afterwards. */
	public static boolean createNewFile(String path) {
		try {
			File file = new File(path);
			makeParentDirs(file);
			file.createNewFile();
			return file.exists();
		} catch (Exception e) {
			logger.error("创建文件[" + path + "]失败", e);
			return false;
		}
	}

	/**
	 * Writes content in the given charset, replacing the file and making its parent folders;
	 * true on success. null content writes an empty file.
	 */
	public static boolean writeToFile(String path, String content, String charset) {
		OutputStream out = null;
		try {
			File file = new File(path);
			makeParentDirs(file);
			byte[] data = (content == null ? "" : content).getBytes(charset);
			out = new FileOutputStream(file, false);
			out.write(data);
			out.flush();
			return true;
		} catch (Exception e) {
			logger.error("写文件[" + path + "]失败", e);
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					logger.error("", e);
				}
			}
		}
	}

	private static void makeParentDirs(File file) {
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
	}
}
