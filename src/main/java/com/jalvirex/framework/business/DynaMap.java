package com.jalvirex.framework.business;

import java.util.HashMap;

/**
 * 动态模型的内部Map，按字段名存取属性，取值时按需转换类型
 */
public class DynaMap extends HashMap {

	private static final long serialVersionUID = 1L;

	/**
	 * 设置字段值
	 * 
	 * @param name String
	 * @param value Object
	 */
	public void set(String name, Object value) {
		put(name, value);
	}

	/**
	 * 获取字段值，不存在时返回空串
	 * 
	 * @param name String
	 * @return String
	 */
	public String getString(String name) {
		Object value = get(name);
		return (value == null) ? "" : String.valueOf(value);
	}

	/**
	 * 获取字段值，不存在或不是数值时返回0
	 * 
	 * @param name String
	 * @return int
	 */
	public int getInt(String name) {
		return (int) getDouble(name);
	}

	/**
	 * 获取字段值，不存在或不是数值时返回0
	 * 
	 * @param name String
	 * @return long
	 */
	public long getLong(String name) {
		Object value = get(name);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		try {
			return Long.parseLong(getString(name).trim());
		} catch (NumberFormatException ex) {
			return (long) getDouble(name);
		}
	}

	/**
	 * 获取字段值，不存在或不是数值时返回0
	 * 
	 * @param name String
	 * @return float
	 */
	public float getFloat(String name) {
		return (float) getDouble(name);
	}

	/**
	 * 获取字段值，不存在或不是数值时返回0
	 * 
	 * @param name String
	 * @return double
	 */
	public double getDouble(String name) {
		Object value = get(name);
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		try {
			return Double.parseDouble(getString(name).trim());
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

	/**
	 * 获取字段值，Boolean或文本"true"为真，不存在时为false
	 * 
	 * @param name String
	 * @return boolean
	 */
	public boolean getBoolean(String name) {
		Object value = get(name);
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}
		return "true".equalsIgnoreCase(getString(name).trim());
	}

	/**
	 * 获取字段值
	 * 
	 * @param name String
	 * @return Object
	 */
	public Object getObject(String name) {
		return get(name);
	}

	/**
	 * 获取字符串数组的字段值，单个值作为一个元素的数组返回，不存在时返回null
	 * 
	 * @param name String
	 * @return String[]
	 */
	public String[] getStrArray(String name) {
		Object value = get(name);
		if (value == null || value instanceof String[]) {
			return (String[]) value;
		}
		return new String[] { String.valueOf(value) };
	}
}
