// Stand-in for the maker's library, which no registry serves (see README.md).
package com.jalvirex.base.mybatis;

import com.jalvirex.base.jdbc.DBPage;

import java.util.List;

/**
 * Stand-in for the maker's mybatis library: sql执行结果
 */
public class DBResult {

	private int errorNo = 0;
	private String errorInfo = "";
	private String sqlType = "";
	private DBPage pageData;
	private List results;

	public int getErrorNo() {
		return errorNo;
	}

	public void setErrorNo(int errorNo) {
		this.errorNo = errorNo;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public void setErrorInfo(String errorInfo) {
		this.errorInfo = errorInfo;
	}

	/**
	 * 结果类型：SELECT_PAGE、SELECT_LIST、EXEC
	 */
	public String getSqlType() {
		return sqlType;
	}

	public void setSqlType(String sqlType) {
		this.sqlType = sqlType;
	}

	public DBPage getPageData() {
		return pageData;
	}

	public void setPageData(DBPage pageData) {
		this.pageData = pageData;
	}

	/**
	 * 结果行（DataRow的ArrayList）
	 */
	public List getResults() {
		return results;
	}

	public void setResults(List results) {
		this.results = results;
	}
}
