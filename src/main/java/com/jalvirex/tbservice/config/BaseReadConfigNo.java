/*
 * Loads a function-number XML file for reader implementations. getDocument first tries configAddr
 * as a file-system directory. It then falls back to XMLHelper.getDocument with this class and a
 * path built from configAddr. It logs and returns null when the file name is empty or neither
 * lookup gives a document.
 */
package com.jalvirex.tbservice.config;

import com.jalvirex.base.util.StringHelper;
import com.jalvirex.base.util.XMLHelper;

import java.io.File;

import org.apache.log4j.Logger;
import org.dom4j.Document;

public abstract class BaseReadConfigNo implements IReadConfigNo {
	
	private static  Logger logger = Logger.getLogger(BaseReadConfigNo.class);
	
	public Document getDocument(String configAddr, String fileName) {
		Document document = null;
		if (StringHelper.isEmpty(fileName)) {
			logger.error("功能号所在的文件信息不存在");
			return null;
		}
		File file = null;
		if (StringHelper.isNotEmpty(configAddr)) {
			file = new File(configAddr, fileName);
		}
		if (file != null && file.exists()) {
			document = XMLHelper.getDocument(file);
			return document;
		} else {
			// A leading slash is dropped and a trailing one added, so "/conf" with "a.xml" becomes
			// "conf/a.xml", while an empty configAddr leaves just the file name.
			String path = "";
			if (StringHelper.isNotEmpty(configAddr)) {
				if (configAddr.startsWith("/")) {
					path = configAddr.substring(1);
				} else {
					path = configAddr;
				}
				if (!path.endsWith("/")) {
					path = path + "/";
				}
			}
			path = path + fileName;
			document = XMLHelper.getDocument(BaseReadConfigNo.class, path);
			if (document == null) {
				logger.error("功能号配置文件在指定的路径中不存在，" + "路径[" + configAddr + "]，文件名[" + fileName
						+ "]");
				return null;
			}
			return document;
		}
	}

	public static void main(String[] args) {
		
	}
}
