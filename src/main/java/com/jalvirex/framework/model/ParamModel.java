/*
 * Holds the settings of one function call together with the inputs of that call, in plain get/set
 * pairs with no checks. String fields start as empty strings and numbers as 0, so an unset field
 * reads as "" or 0 rather than null; paramMap is the one field that starts as null.
 */
package com.jalvirex.framework.model;

import java.util.Map;

/**
 * 功能调用参数：功能号配置及本次调用的入参
 */
public class ParamModel {

	private int funcId = 0;
	private String type = "";
	private int busNo = 0;
	private String sqlId = "";
	private String clazz = "";
	private String description = "";
	private String resultType = "";
	private String dbConfigId = "";
	private String busConfigId = "";
	/**
	 * Stays null until setParamMap runs; the getter hands back the very Map that was stored, so a
	 * caller that changes it changes this model's inputs too.
	 */
	private Map paramMap = null;

	public int getFuncId() {
		return funcId;
	}
	public void setFuncId(int funcId) {
		this.funcId = funcId;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getBusNo() {
		return busNo;
	}
	public void setBusNo(int busNo) {
		this.busNo = busNo;
	}
	public String getSqlId() {
		return sqlId;
	}
	public void setSqlId(String sqlId) {
		this.sqlId = sqlId;
	}
	public String getClazz() {
		return clazz;
	}
	public void setClazz(String clazz) {
		this.clazz = clazz;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getResultType() {
		return resultType;
	}
	public void setResultType(String resultType) {
		this.resultType = resultType;
	}
	public String getDbConfigId() {
		return dbConfigId;
	}
	public void setDbConfigId(String dbConfigId) {
		this.dbConfigId = dbConfigId;
	}
	public String getBusConfigId() {
		return busConfigId;
	}
	public void setBusConfigId(String busConfigId) {
		this.busConfigId = busConfigId;
	}
	public Map getParamMap() {
		return paramMap;
	}
	public void setParamMap(Map paramMap) {
		this.paramMap = paramMap;
	}
}
