/*
 * Serializes a Map to JSON through one shared Jackson ObjectMapper; any failure is logged and
 * turned into "", so callers get an empty string instead of an exception.
 */
package com.jalvirex.tbservice.util;

import java.util.Map;

import org.apache.log4j.Logger;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * JSON转换帮助类
 */
public class JsonHelper {
	private static Logger logger = Logger.getLogger(JsonHelper.class);

	private static ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * Map转为JSON字符串，转换失败时返回空串
	 * 
	 * @param map Map
	 * @return String
	 */
	public static String getJSONString(Map map) {
		try {
			return objectMapper.writeValueAsString(map);
		} catch (Exception ex) {
			logger.error("", ex);
			return "";
		}
	}
}
