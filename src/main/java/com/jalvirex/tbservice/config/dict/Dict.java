/*
 * One label and value entry of a dictionary; all three fields start as empty strings, and extend
 * can be set but has no getter here.
 */
package com.jalvirex.tbservice.config.dict;

/**
 * 本地配置的一个字典项
 */
public class Dict {

	private String label = "";
	private String value = "";
	private String extend = "";

	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public void setExtend(String extend) {
		this.extend = extend;
	}
}
