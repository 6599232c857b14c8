// Stand-in for the maker's library, which no registry serves (see README.md).
package com.jalvirex.base.mybatis.model;

import java.util.List;

/**
 * Stand-in for the maker's mybatis library: 解析后的sql语句，带?占位符及按顺序的参数
 */
public class SqlInfo {

	private String sql;
	private String sqlType;
	private List<String> paramNameList;
	private List paramValueList;

	public SqlInfo(String sql, String sqlType, List<String> paramNameList, List paramValueList) {
		this.sql = sql;
		this.sqlType = sqlType;
		this.paramNameList = paramNameList;
		this.paramValueList = paramValueList;
	}

	/**
	 * 带?占位符的sql
	 */
	public String getSql() {
		return sql;
	}

	/**
	 * 语句类型：SELECT、INSERT、UPDATE、DELETE
	 */
	public String getSqlType() {
		return sqlType;
	}

	/**
	 * 按顺序的参数名
	 */
	public List<String> getParamNameList() {
		return paramNameList;
	}

	/**
	 * 按顺序的参数值
	 */
	public List getParamValueList() {
		return paramValueList;
	}
}
