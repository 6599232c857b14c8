package com.jalvirex.framework.business;

import java.io.Serializable;
import java.util.Map;

/**
 * 动态模型，通过内部Map按字段名存取属性
 */
public class DynaModel implements Serializable
{
	/**
     * 内部Map对象，存储属性数据
     */
	private DynaMap innerMap = new DynaMap();
	
	
	/**
	 * 把map中的数据进行填充
	 * 
	 * @param map Map
	 */
	public DynaModel fromMap(Map map){
		// Keys already in the model are overwritten by same-named keys from map, and other keys
		// stay. Returns this so calls can be chained.
		innerMap.putAll(map);
		return this;
	}
	
	/**
	 * 转化为Map返回
	 * 
	 * @return Map
	 */
	public Map toMap(){
		// Returns the inner map itself, not a copy, so writes to it change this model directly.
		return innerMap;
	}
	
	
	/**
	 * 设置字段值
	 * 
	 * @param name String
	 * @param value String
	 */
	protected void set(String name, String value){
		// All typed setters write to the one map, so a later set under the same name replaces the
		// earlier value whatever its type.
		innerMap.set(name, value);
	}
	
	/**
	 * 设置字段值
	 * 
	 * @param name String
	 * @param value int
	 */
	protected void set(String name, int value){
		innerMap.set(name, value);
	}
	
	/**
	 * 设置字段值
	 * 
	 * @param name String
	 * @param value boolean
	 */
	protected void set(String name, boolean value){
		innerMap.set(name, value);
	}
	
	/**
	 * 设置字段值
	 * 
	 * @param name String
	 * @param value long
	 */
	protected void set(String name, long value){
		innerMap.set(name, value);
	}
	
	/**
	 * 设置字段值
	 * 
	 * @param name String
	 * @param value float
	 */
	protected void set(String name, float value){
		innerMap.set(name, value);
	}
	
	/**
	 * 设置字段值
	 * 
	 * @param name String
	 * @param value double
	 */
	protected void set(String name, double value){
		innerMap.set(name, value);
	}
	
	/**
	 * 设置字段值
	 * 
	 * @param name
	 * @param value
	 */
	protected void set(String name, Object value){
		innerMap.set(name, value);
	}
	
	/**
	 * 获取字段值
	 * 
	 * @param name String
	 * @return 字段值
	 */
	protected String getString(String name){
		return innerMap.getString(name);
	}
	
	/**
	 * 获取字段值
	 * 
	 * @param name String
	 * @return 字段值
	 */
	protected int getInt(String name){
		return innerMap.getInt(name);
	}
	
	/**
	 * 获取字段值
	 * 
	 * @param name String
	 * @return 字段值
	 */
	protected long getLong(String name){
		return innerMap.getLong(name);
	}
	
	/**
	 * 获取字段值
	 * 
	 * @param name String
	 * @return 字段值
	 */
	protected float getFloat(String name){
		return innerMap.getFloat(name);
	}
	
	/**
	 * 获取字段值
	 * 
	 * @param name String
	 * @return 字段值
	 */
	protected double getDouble(String name){
		return innerMap.getDouble(name);
	}
	
	/**
	 * 获取字段值
	 * 
	 * @param name String
	 * @return 字段值
	 */
	protected boolean getBoolean(String name){
		return innerMap.getBoolean(name);
	}
	
	/**
	 * 获取字段值
	 * 
	 * @param name String
	 * @return Object
	 */
	protected Object getObject(String name){
		return innerMap.getObject(name);
	}
	
	/**
     * 获取字符串数组的字段值
     * 
     * @param name String
     * @return String[]
     */
    protected String[] getStrArray(String name) {
        return innerMap.getStrArray(name);
    }

}
