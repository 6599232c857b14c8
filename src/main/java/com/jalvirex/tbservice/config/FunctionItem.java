/*
 * Holds one function number's configuration as a mutable bean. FuncnoConfig fills it from a reader
 * or a function-list entry, then sets default bus and database ids and adds interceptor stack
 * names. Strings start empty and collections start null, so callers must check parameter,
 * commonParamList, interceptorStack and filterInterceptor for null before use.
 */
package com.jalvirex.tbservice.config;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class FunctionItem {
	
	/**
	 * Zero means unset; FuncnoConfig uses this value, turned into a string, as the map key.
	 */
	private   int      funcId                          = 0;
	private   String   bizcode                         =               "";
	private   String   type                            =               "";
	private   int      busNo                           =               0;
	private   String   sqlId                           =               "";
	private   String   clazz                           =               "";
	private   String   description                     =               "";
	private   String   dbConfigId                      =               "";
	private   String   busConfigId                     =               "";
	/**
	 * Kept as a string, not a boolean, so any text from the configuration passes through
	 * unchanged.
	 */
	private  String   isSaveLog                       =               "";
	
	private   ArrayList<Parameter> parameter           =               null;

	private   ArrayList<String> commonParamList        =               null;
	
	/**
	 * Insertion-ordered stack names; FuncnoConfig creates the set on the first stack it adds and
	 * then adds to that same set.
	 */
	private   LinkedHashSet<String> interceptorStack   =               null;
	
	/**
	 * Only set through setFilterInterceptor; the filter-function set FuncnoConfig parses is kept
	 * apart and not stored here.
	 */
	private   Set<String> filterInterceptor   =                         null;
	
	public int getFuncId() {
		return funcId;
	}
	public void setFuncId(int funcId) {
		this.funcId = funcId;
	}
	public String getBizcode() {
		return bizcode;
	}
	public void setBizcode(String bizcode) {
		this.bizcode = bizcode;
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
	public String getSqlId() {
		return sqlId;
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
	/**
	 * Returns the same value as getBusConfigId, matching the older buskey element name.
	 */
	public String getBusKey() {
		return busConfigId;
	}
	public void setBusConfigId(String busConfigId) {
		this.busConfigId = busConfigId;
	}
	
	public String getIsSaveLog() {
		return isSaveLog;
	}
	
	public void setIsSaveLog(String isSaveLog) {
		this.isSaveLog = isSaveLog;
	}
	public void setSqlId(String sqlId) {
		this.sqlId = sqlId;
	}
	public ArrayList<Parameter> getParameter() {
		return parameter;
	}
	public void setParameter(ArrayList<Parameter> parameter) {
		this.parameter = parameter;
	}
	public ArrayList<String> getCommonParamList() {
		return commonParamList;
	}
	public void setCommonParamList(ArrayList<String> commonParamList) {
		this.commonParamList = commonParamList;
	}

	public LinkedHashSet<String> getInterceptorStack() {
		return interceptorStack;
	}

	/**
	 * Stores the given set itself, so later changes to it show through the getter.
	 */
	public void setInterceptorStack(LinkedHashSet<String> interceptorStack) {
		this.interceptorStack = interceptorStack;
	}

	public Set<String> getFilterInterceptor() {
		return filterInterceptor;
	}

	public void setFilterInterceptor(Set<String> filterInterceptor) {
		this.filterInterceptor = filterInterceptor;
	}
}
