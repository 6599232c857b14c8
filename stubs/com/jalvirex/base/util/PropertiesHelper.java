// Stand-in for the maker's library, which no registry serves (see README.md).
package com.jalvirex.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Stand-in for the maker's base library: properties files on disk, in the standard Properties format (ISO-8859-1 with
 * unicode escapes, as Properties.load/store on streams use).
 */
public final class PropertiesHelper {

	private static final Logger logger = Logger.getLogger(PropertiesHelper.class);

	private PropertiesHelper() {
	}

	/** The properties in the file at path, or null when it can't be read. */
	public static Properties loadProperties(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			Properties properties = new Properties();
			properties.load(in);
			return properties;
		} catch (Exception e) {
			logger.error("读取属性文件[" + path + "]失败", e);
			return null;
		} finally {
			close(in);
		}
	}

	/** The value of key, or "" when absent or properties is null. */
	public static String getString(String key, Properties properties) {
		if (properties == null || key == null) {
			return "";
		}
		String value = properties.getProperty(key);
		return value == null ? "" : value;
	}

	/** Stores properties to the file at path (parent folders made); true on success. */
	public static boolean savePropertiesFile(Properties properties, String path) {
		OutputStream out = null;
		try {
			File file = new File(path);
			File parent = file.getAbsoluteFile().getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			out = new FileOutputStream(file, false);
			properties.store(out, null);
			out.flush();
			return true;
		} catch (Exception e) {
			logger.error("保存属性文件[" + path + "]失败", e);
			return false;
		} finally {
			close(out);
		}
	}

	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				logger.error("", e);
			}
		}
	}
}
