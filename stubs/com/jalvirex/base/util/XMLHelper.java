// Stand-in for the maker's library, which no registry serves (see README.md).
package com.jalvirex.base.util;

import java.io.File;
import java.io.InputStream;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.io.SAXReader;

/**
 * Stand-in for the maker's base library: reads XML documents with dom4j. External general and parameter entities are off,
 * and external DTDs are not loaded. Every method returns null (logged) when the document is
 * absent or can't be parsed.
 */
public final class XMLHelper {

	private static final Logger logger = Logger.getLogger(XMLHelper.class);

	private XMLHelper() {
	}

	/** The resource name at the classpath root (a leading "/" is ignored), found via clazz. */
	public static Document getDocument(Class clazz, String name) {
		if (name == null) {
			return null;
		}
		String path = name;
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		InputStream in = null;
		try {
			Class<?> owner = clazz == null ? XMLHelper.class : clazz;
			in = owner.getResourceAsStream("/" + path);
			if (in == null) {
				ClassLoader loader = Thread.currentThread().getContextClassLoader();
				if (loader != null) {
					in = loader.getResourceAsStream(path);
				}
			}
			if (in == null) {
				logger.warn("XML文件[" + path + "]在classpath中不存在");
				return null;
			}
			return newReader().read(in);
		} catch (Exception e) {
			logger.error("解析XML文件[" + path + "]失败", e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					logger.error("", e);
				}
			}
		}
	}

	/** The document in file. */
	public static Document getDocument(File file) {
		if (file == null || !file.isFile()) {
			logger.warn("XML文件[" + file + "]不存在");
			return null;
		}
		try {
			return newReader().read(file);
		} catch (Exception e) {
			logger.error("解析XML文件[" + file + "]失败", e);
			return null;
		}
	}

	/** The document in the file at path (a file system path). */
	public static Document getDocument(String path) {
		if (path == null || path.length() == 0) {
			logger.warn("XML文件路径为空");
			return null;
		}
		return getDocument(new File(path));
	}

	private static SAXReader newReader() throws Exception {
		SAXReader reader = new SAXReader();
		// 不解析外部实体
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		try {
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (Exception e) {
			// parser without this feature: entities are already off
		}
		return reader;
	}
}
