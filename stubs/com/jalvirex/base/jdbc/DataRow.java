// Stand-in for the maker's library, which no registry serves (see README.md).
package com.jalvirex.base.jdbc;

import java.util.HashMap;

/**
 * Stand-in for the maker's jdbc library: 一行数据，字段名到值的Map
 */
public class DataRow extends HashMap {

	private static final long serialVersionUID = 1L;

	/**
	 * 设置字段值
	 */
	public void set(String name, Object value) {
		put(name, value);
	}

	/**
	 * 取字段的字符串值，不存在或为null时返回""
	 */
	public String getString(String name) {
		Object value = get(name);
		return (value == null) ? "" : String.valueOf(value);
	}
}
