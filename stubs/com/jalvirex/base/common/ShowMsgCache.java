// Stand-in for the maker's library, which no registry serves (see README.md).
package com.jalvirex.base.common;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Stand-in for the maker's base library: user texts for error codes, from messages_&lt;locale&gt;.properties or
 * messages.properties at the classpath root (read as UTF-8). The key is the code as text, e.g.
 * "-10004"; "{0}", "{1}".. are replaced by the params.
 */
public final class ShowMsgCache {

	private static final Logger logger = Logger.getLogger(ShowMsgCache.class);

	private static final String BASE_NAME = "messages";

	/** Loaded files by resource name. */
	private static final ConcurrentHashMap<String, Properties> CACHE = new ConcurrentHashMap<String, Properties>();

	private ShowMsgCache() {
	}

	/** The user text for code, params filled in; "" when there is none. */
	public static String getShowMsg(String locale, int code, String[] params) {
		Properties messages = getMessages(locale);
		if (messages == null) {
			return "";
		}
		String text = messages.getProperty(String.valueOf(code));
		if (text == null || text.length() == 0) {
			return "";
		}
		if (params != null) {
			for (int i = 0; i < params.length; i++) {
				text = text.replace("{" + i + "}", params[i] == null ? "" : params[i]);
			}
		}
		return text;
	}

	private static Properties getMessages(String locale) {
		if (locale != null && locale.trim().length() > 0) {
			Properties messages = load(BASE_NAME + "_" + locale.trim() + ".properties");
			if (messages != null) {
				return messages;
			}
		}
		return load(BASE_NAME + ".properties");
	}

	private static Properties load(String resourceName) {
		Properties cached = CACHE.get(resourceName);
		if (cached != null) {
			return cached;
		}
		URL url = findResource(resourceName);
		if (url == null) {
			return null;
		}
		Properties properties = new Properties();
		InputStream in = null;
		try {
			in = url.openStream();
			Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
			properties.load(reader);
		} catch (Exception e) {
			logger.error("读取提示信息文件[" + resourceName + "]失败", e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					logger.error("", e);
				}
			}
		}
		Properties previous = CACHE.putIfAbsent(resourceName, properties);
		return previous != null ? previous : properties;
	}

	private static URL findResource(String resourceName) {
		URL url = ShowMsgCache.class.getResource("/" + resourceName);
		if (url == null) {
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			if (loader != null) {
				url = loader.getResource(resourceName);
			}
		}
		return url;
	}
}
