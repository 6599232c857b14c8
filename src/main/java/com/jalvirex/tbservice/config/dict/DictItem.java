/*
 * Holds the settings of one configured dictionary: the function number, field names and data
 * source used to query it, its request parameters and any local entries. nameSpace, id and
 * description can only be set here, not read back.
 */
package com.jalvirex.tbservice.config.dict;

import com.jalvirex.tbservice.config.Parameter;

import java.util.ArrayList;
import java.util.List;

/**
 * DictConfig.xml中配置的一个字典：本地字典项(type为1)或通过功能号查询的字典
 */
public class DictItem {

	private String nameSpace = "";
	private String id = "";
	private String type = "";
	private int funcNo = 0;
	private String labelField = "";
	private String valueField = "";
	private String dsName = "";
	private String description = "";
	/**
	 * Both lists start empty rather than null, so callers can loop over them before any setter
	 * runs.
	 */
	private ArrayList<Parameter> reqParameter = new ArrayList<Parameter>();
	private ArrayList<Dict> dictList = new ArrayList<Dict>();

	public void setNameSpace(String nameSpace) {
		this.nameSpace = nameSpace;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getFuncNo() {
		return funcNo;
	}
	public void setFuncNo(int funcNo) {
		this.funcNo = funcNo;
	}
	public String getLabelField() {
		return labelField;
	}
	public void setLabelField(String labelField) {
		this.labelField = labelField;
	}
	public String getValueField() {
		return valueField;
	}
	public void setValueField(String valueField) {
		this.valueField = valueField;
	}
	public String getDsName() {
		return dsName;
	}
	public void setDsName(String dsName) {
		this.dsName = dsName;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public ArrayList<Parameter> getReqParameter() {
		return reqParameter;
	}
	public void setReqParameter(List<Parameter> reqParameter) {
		// The list passed in is copied, so later changes to the caller's list do not reach this
		// item, and a null list makes the constructor throw; the getters, by contrast, return the
		// internal list itself.
		this.reqParameter = new ArrayList<Parameter>(reqParameter);
	}
	public ArrayList<Dict> getDictList() {
		return dictList;
	}
	public void setDictList(List<Dict> dictList) {
		this.dictList = new ArrayList<Dict>(dictList);
	}
}
