/*
 * Response object that keeps its error code, error message, field names and result list as entries
 * under fixed keys in the inherited map, so toMap() and toString() expose the same data the
 * getters read. A new instance starts with error code 0. getData and getPageData both read the
 * first element of the "results" list. On a type mismatch they log an error; getData then falls
 * back to an empty DataRow, while getPageData returns null.
 */
package com.jalvirex.framework.business;

import com.jalvirex.base.jdbc.DBPage;
import com.jalvirex.base.jdbc.DataRow;

import java.util.List;

import org.apache.log4j.Logger;

/**<br>名称：ResultVo<br>
 * 功能：返回结果的VO,直接继承自DynaModel<br>
  */
public class ResultVo extends DynaModel {
	private static Logger logger = Logger.getLogger(ResultVo.class);
    private static final long serialVersionUID = -4145909088140190605L;
    /**
     * Map keys for the typed accessors. A list stored with setResults(String, List) sits under the
     * given name and is not returned by getResults, which reads only the RESULTS key.
     */
    private static final String ERROR_NO = "error_no";
    private static final String ERROR_INFO = "error_info";
    private static final String RESULTS = "results";
    private static final String FIELDS = "fields";

    public ResultVo() {
        // Error code 0 is written at construction, so the key is present even if no setter is
        // called.
        setErrorNo(0);
    }

    
    
    /**
   	 * 设置错误码
   	 * 
   	 * @param errorNo int
   	 */
    public void setErrorNo(int errorNo) {
        set(ERROR_NO, errorNo);
        
    }

    /**
   	 * 设置错误码，按给定的文本保存
   	 * 
   	 * @param errorNo String
   	 */
    public void setErrorNo(String errorNo) {
        set(ERROR_NO, errorNo);
    }

   
    
    /**
  	 * 获取错误码
  	 * 
  	 * @return int
  	 */
    public int getErrorNo() {
        // setErrorNo(String) writes to the same key, so it may hold text; turning that into an int
        // is left to the inner map's getInt.
        return getInt(ERROR_NO);
    }

   
    
    /**
   	 * 设置错误提示
   	 * 
   	 * @param errorInfo String
   	 */
    public void setErrorInfo(String errorInfo) {
       set(ERROR_INFO,errorInfo);
    }

   
    
    /**
   	 * 获取错误提示
   	 * 
   	 * @return String
   	 */
    public String getErrorInfo() {
    	return getString(ERROR_INFO);
    }

    
    
    /**
	 * 设置字段
	 * 
	 * @param fields String[]
	 */
    public void setFields(String[] fields) {
       set(FIELDS,fields);
    }

   
    
    /**
	 * 获取字段数组
	 * 
	 * @return String[]
	 */
    public String[] getFields() {
        return getStrArray(FIELDS);
    }

    

    /**
	 * 设置集合
	 * 
	 * @param results List
	 */
    public void setResults(List results) {
        set(RESULTS,results);
    }

    /**
	 * 按数据集名称设置集合
	 * 
	 * @param dsName String
	 * @param results List
	 */
    public void setResults(String dsName, List results) {
        set(dsName, results);
    }

  
    
    /**
	 * 获取集合数据
	 * 
	 * @return List
	 */
    public List getResults() {
        Object value = getObject(RESULTS);
        // A missing key also fails this check, because instanceof is false for null, so an absent
        // result list is logged as an error and null is returned.
        if (value instanceof List) {
            return (List) value;
        }
        logger.error("返回的不是List类型!!!!!!!!!!!!!!!");
        return null;
    }

    
    
    /**
    * 获取数据
    *
    * @return DataRow
    */
   public DataRow getData() {
       List list = getResults();
       // A null or empty list skips the type check, so nothing more is logged here and the empty
       // DataRow below is returned.
       if (list != null && list.size() > 0) {
           Object data = list.get(0);
           if (data instanceof DataRow) {
               return (DataRow) data;
           }
           logger.error("返回的不是DataRow类型!!!!!!!!!!!!!!!");
       }
       // getData never returns null: it returns either the first row or a new empty DataRow.
       return new DataRow();
   }
   
   
   
    /**
     * 获取分页数据
     *
     * @return DBPage
     */
    public DBPage getPageData() {
        List list = getResults();
        if (list != null && list.size() > 0) {
            Object page = list.get(0);
            if (page instanceof DBPage) {
                return (DBPage) page;
            }
            logger.error("返回的不是DBPage类型!!!!!!!!!!!!!!!");
        }
        // Unlike getData, a missing, empty or wrongly typed first element gives null, so callers
        // must check the result.
        return null;
    }
   
    
    /**
     * 重载toString方法
     * 
     * @return String
     */
    @Override
    public String toString(){
    	return toMap().toString();
    }
}
