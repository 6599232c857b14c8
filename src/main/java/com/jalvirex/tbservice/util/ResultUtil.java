/*
 * Converts a backend Result into the ResultVo the gateway reads, copying error number and text
 * and, only when the error number is 0, the data sets. A null Result becomes the system error code
 * with a fixed message.
 */
package com.jalvirex.tbservice.util;

import com.jalvirex.base.jdbc.DBPage;
import com.jalvirex.base.jdbc.DataRow;
import com.jalvirex.framework.business.ResultVo;
import com.jalvirex.gateway.v2.result.Result;
import com.jalvirex.tbservice.constant.ErrorEnum;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ResultUtil {
	/**
	 * 将后端的Result转化成为网关能认识的ResultVo对象
	 * @param result
	 * @return
	 */
	public static ResultVo convertResult(Result result){
		ResultVo resultVo = new ResultVo();
		if(result != null){
			resultVo.setErrorNo(String.valueOf(result.getErr_no()));
			resultVo.setErrorInfo(result.getErr_info());
			int errorNo = result.getErr_no();
			if(errorNo == 0){
				int dataSetNum = result.getDataSetNum();
				// With more than one data set each is stored under its own name; with one or none,
				// the default list is stored unnamed.
				if(dataSetNum > 1){
					Set<String> dsNameArr = result.dsNameSet();
					Iterator<String> iter = dsNameArr.iterator();
					while(iter.hasNext()){
						String dsName = iter.next();
						List dataList = result.getList(dsName);
						resultVo.setResults(dsName, getResultData(dataList));
					}
				}
				else {
					List dataList = result.getList();
					resultVo.setResults(getResultData(dataList));
				}
			}
		}else{
			resultVo.setErrorNo(String.valueOf(ErrorEnum.SYS_ERROR_CODE.getErrorNo()));
			resultVo.setErrorInfo("系统错误");
		}
		return resultVo;
	}
	
	private static List getResultData(List dataList){
		List resultList = new ArrayList();
		if(dataList != null && dataList.size() > 0){
			// Only the first element is checked: if it is a DBPage the list is reduced to that
			// page alone, otherwise the same list instance passes through; null or empty yields a
			// new empty list.
			Object obj = dataList.get(0);
			if(obj instanceof DBPage){
				resultList.add(obj);
			}else{
				resultList = dataList;
			}
		}
		return resultList;
	}
	
	/**
	 * Wraps page rows under "data" and a one-element "pageinfo" list; "page_count" holds the
	 * rows-per-page size, while "total_pages" holds the page count.
	 */
	private static DataRow getResultPage(DBPage dbPage){
		DataRow dataRow = new DataRow();
		dataRow.set("data", dbPage.getData());
		List pageList = new ArrayList();
		DataRow pageData = new DataRow();
		pageData.set("curr_page", dbPage.getCurrentPage());
		pageData.set("page_count", dbPage.getNumPerPage());
		pageData.set("total_rows", dbPage.getTotalRows());
		pageData.set("total_pages", dbPage.getTotalPages());
		pageList.add(pageData);
		dataRow.set("pageinfo", pageList);
		return dataRow;
	}
}
