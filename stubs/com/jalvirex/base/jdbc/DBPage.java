// Stand-in for the maker's library, which no registry serves (see README.md).
package com.jalvirex.base.jdbc;

import java.util.List;

/**
 * Stand-in for the maker's jdbc library: 分页查询的一页数据
 */
public class DBPage {

	private int currentPage;
	private int numPerPage;
	private int totalRows;
	private List data;

	public DBPage(int currentPage, int numPerPage, int totalRows, List data) {
		this.currentPage = currentPage;
		this.numPerPage = numPerPage;
		this.totalRows = totalRows;
		this.data = data;
	}

	/**
	 * 本页的数据行
	 */
	public List getData() {
		return data;
	}

	public int getTotalRows() {
		return totalRows;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public int getNumPerPage() {
		return numPerPage;
	}

	/**
	 * 总页数，由总行数和每页行数算出
	 */
	public int getTotalPages() {
		return (totalRows + numPerPage - 1) / numPerPage;
	}
}
