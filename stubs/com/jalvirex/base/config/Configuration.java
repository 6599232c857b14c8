// Stand-in for the maker's library, which no registry serves (see README.md).
package com.jalvirex.base.config;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

import com.jalvirex.base.util.XMLHelper;

/**
 * Stand-in for the maker's base library: settings read once from configuration.xml at the classpath root.
 * <pre>
 * &lt;configuration&gt;
 *   &lt;category name="openservice"&gt;&lt;item name="isSign" value="1"/&gt;&lt;/category&gt;
 *   &lt;item name="uploadFileMaxSize" value="4"/&gt;
 * &lt;/configuration&gt;
 * </pre>
 * An item in a category has the key "category.item"; an item under the root has its own name.
 * Values are trimmed. A missing or unreadable file gives an empty configuration.
 */
public final class Configuration {

	private static final Logger logger = Logger.getLogger(Configuration.class);

	private static final String CONFIG_FILE_NAME = "configuration.xml";

	private static final Map<String, String> ITEMS = load();

	private Configuration() {
	}

	private static Map<String, String> load() {
		Map<String, String> items = new HashMap<String, String>();
		try {
			Document document = XMLHelper.getDocument(Configuration.class, CONFIG_FILE_NAME);
			if (document == null) {
				logger.error("配置文件[" + CONFIG_FILE_NAME + "]不存在或无法解析");
				return items;
			}
			Element root = document.getRootElement();
			for (Iterator<?> it = root.elements().iterator(); it.hasNext();) {
				Element element = (Element) it.next();
				if ("category".equals(element.getName())) {
					String category = trim(element.attributeValue("name"));
					for (Iterator<?> itemIt = element.elements("item").iterator(); itemIt.hasNext();) {
						putItem(items, category + ".", (Element) itemIt.next());
					}
				} else if ("item".equals(element.getName())) {
					putItem(items, "", element);
				}
			}
		} catch (Exception e) {
			logger.error("读取配置文件[" + CONFIG_FILE_NAME + "]失败", e);
		}
		return items;
	}

	private static void putItem(Map<String, String> items, String prefix, Element item) {
		String name = trim(item.attributeValue("name"));
		if (name.length() == 0) {
			return;
		}
		String value = item.attributeValue("value");
		if (value == null) {
			value = item.getText();
		}
		items.put(prefix + name, trim(value));
	}

	private static String trim(String text) {
		return text == null ? "" : text.trim();
	}

	/** The value of key, or "" when absent. */
	public static String getString(String key) {
		String value = ITEMS.get(key);
		return value == null ? "" : value;
	}

	/** The value of key, or defaultValue when absent or empty. */
	public static String getString(String key, String defaultValue) {
		String value = ITEMS.get(key);
		return (value == null || value.length() == 0) ? defaultValue : value;
	}

	/** The value of key as an int, or 0 when absent or not a number. */
	public static int getInt(String key) {
		return getInt(key, 0);
	}

	/** The value of key as an int, or defaultValue when absent or not a number. */
	public static int getInt(String key, int defaultValue) {
		String value = ITEMS.get(key);
		if (value == null || value.length() == 0) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
}
