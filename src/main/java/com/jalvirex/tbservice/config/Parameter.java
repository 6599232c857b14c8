/*
 * One name and value pair of input configuration; both start as empty strings, and the setters
 * take any value.
 */
package com.jalvirex.tbservice.config;

/**
 * 功能号或字典配置的一个入参
 */
public class Parameter {

	private String name = "";
	private String value = "";

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
