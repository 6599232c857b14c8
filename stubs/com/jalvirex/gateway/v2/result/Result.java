// Stand-in for the maker's library, which no registry serves (see README.md).
package com.jalvirex.gateway.v2.result;

import com.jalvirex.base.jdbc.DBPage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the maker's gateway client: 调用结果，错误码、错误信息及按名称保存的数据集
 */
public class Result {

	/** 缺省数据集名称 */
	private static final String DEFAULT_DS_NAME = "DataSet0";

	private int err_no = 0;
	private String err_info = "";
	private LinkedHashMap<String, List> dataSets = new LinkedHashMap<String, List>();

	public int getErr_no() {
		return err_no;
	}

	public void setErr_no(int err_no) {
		this.err_no = err_no;
	}

	public String getErr_info() {
		return err_info;
	}

	public void setErr_info(String err_info) {
		this.err_info = err_info;
	}

	/**
	 * 设置缺省数据集
	 */
	public void setResult(List list) {
		dataSets.put(DEFAULT_DS_NAME, list);
	}

	/**
	 * 把分页数据作为缺省数据集的唯一元素，page为null时不设置
	 */
	public void setResult(DBPage page) {
		if (page != null) {
			List list = new ArrayList();
			list.add(page);
			dataSets.put(DEFAULT_DS_NAME, list);
		}
	}

	/**
	 * 缺省数据集，没有时返回null
	 */
	public List getList() {
		return dataSets.get(DEFAULT_DS_NAME);
	}

	public List getList(String dsName) {
		return dataSets.get(dsName);
	}

	public Set<String> dsNameSet() {
		return dataSets.keySet();
	}

	public int getDataSetNum() {
		return dataSets.size();
	}

	/**
	 * 缺省数据集中的第一个分页数据，没有时返回null
	 */
	public DBPage getPage() {
		List list = getList();
		if (list != null) {
			for (Object obj : list) {
				if (obj instanceof DBPage) {
					return (DBPage) obj;
				}
			}
		}
		return null;
	}
}
