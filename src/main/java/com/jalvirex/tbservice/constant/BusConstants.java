package com.jalvirex.tbservice.constant;

/**
 * 系统参数配置类
 */
public class BusConstants {
	/*请求结果ID*/
	public static String TICKET="com.jalvirex.tbservice.constant.ticket";
}
