/*
 * Resolves system parameter expressions by parsing "$name(arg)" into a type and argument. It
 * supplies values from the session, configuration, request, client IP or current date, or from an
 * append expression that wraps a paramMap value with literal text. The getters are thin delegates;
 * the two patterns do the parsing.
 */
package com.jalvirex.tbservice.util;

import com.jalvirex.base.config.Configuration;
import com.jalvirex.base.util.DateHelper;
import com.jalvirex.base.util.IPHelper;
import com.jalvirex.base.util.MapHelper;
import com.jalvirex.base.util.RequestHelper;
import com.jalvirex.base.util.SessionHelper;
import com.jalvirex.base.util.StringHelper;
import com.jalvirex.tbservice.constant.SysParamConstants;

import java.util.Date;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * 系统参数处理类
 */
public class SysParamManage {

	private static Logger logger = Logger.getLogger(SysParamManage.class);
	/**
	 * 匹配$开头的表达式
	 */
	public static Pattern SYS_PARAM_PATTERN = Pattern.compile("[$]([a-zA-Z]+)\\(([\\S]*)\\)", Pattern.CASE_INSENSITIVE);

	// 匹配'前缀'|参数名|'后缀',其中前缀和后缀可为空
	public static Pattern APPEND_PATTERN = Pattern.compile("\\'([\\S]*)\\'\\|([\\S]+)\\|\\'([\\S]*)\\'", Pattern.CASE_INSENSITIVE);

	/**
	 * 系统参数处理
	 * @param paramStr String 系统参数表达式
	 * @return String[] 参数类型和参数值,不匹配时为null
	 */
	public static String[] getParamInfo(String paramStr){
		return getSysParam(paramStr);
	}

	/**
	 * 获取session中的值
	 * @param session session对象
	 * @param sessionName session key名称
	 * @return String sessionName对应的内容
	 */
	public static String getSessionParamValue(HttpSession session , String sessionName){
		return SessionHelper.getString(sessionName, session);
	}
	
	/**
	 * 获取配置文件中的值
	 * @param configKey
	 * @return
	 */
	public static String getConfigParamValue(String configKey){
		return Configuration.getString(configKey);
	}
	/**
	 * 获取request请求中的值
	 * @param request HttpServletRequest 请求对象
	 * @param name 请求中字段名称
	 * @return 字段对应的内容
	 */
	public static String getRequestParamValue(HttpServletRequest request, String name){

		return RequestHelper.getString(request,name);
	}
	
	/**
	 * 获取访问者IP地址
	 * @param request HttpServletRequest
	 * @return String
	 */
	public static String getIpParamValue(HttpServletRequest request){
		return IPHelper.getIpAddr(request);
	}
	
	/**
	 * 追加的参数的处理方法
	 * @param paramMap 参数列表
	 * @param value 处理的参数表达式
	 * @return 处理完的内容
	 */
	public static String getAppendParamValue(Map paramMap, String value){
		StringBuilder builder =  new StringBuilder();
		Matcher matcher = APPEND_PATTERN.matcher(value);
		if(matcher!=null&&matcher.find()){
			String frontStr = matcher.group(1);
			String afterStr = matcher.group(3);
			String paramKey = matcher.group(2);
			
			if(StringHelper.isNotEmpty(frontStr)){
				builder.append(frontStr);
			}
			
			// E.g. "'x_'|id|''" with id=5 in paramMap yields "x_5"; the empty suffix is skipped.
			builder.append(MapHelper.getString(paramMap, paramKey));
			
			if(StringHelper.isNotEmpty(afterStr)){
				builder.append(afterStr);
			}
		}else{
			// A non-matching expression is logged and yields an empty string.
			logger.error("=============:"+value+"不属于标准的append参数");
		}
		return builder.toString();
	}

	/**
	 * 获取当前日期的实现
	 * @param type 类型
	 * @return 日期的内容
	 */
	public static String getCurrDateParamValue(String type){
		// An unrecognized type falls through and returns the empty string.
		String currDate = "";
		
		if(SysParamConstants.SYS_PARAM_CURRDATE.equals(type)){
			currDate = DateHelper.formatDate(new Date());
		}else if(SysParamConstants.SYS_PARAM_SHORT_CURRDATE.equals(type)){
			currDate = DateHelper.formatDate(new Date(), "yyyy-MM-dd");
		}else if(SysParamConstants.SYS_PARAM_LONG_CURRDATE.equals(type)){
			currDate = DateHelper.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss:SSS");
		}
		return currDate;
	}
	
	/**
	 * 解析$开头的系统参数表达式
	 * @param paramStr String
	 * @return String[]
	 */
	private static String[] getSysParam(String paramStr){
		String[] paramInfo = null;
		
		Matcher matcher = SYS_PARAM_PATTERN.matcher(paramStr);
		String type = "" , value = "";
		// 处理正则表达式获取值
		if(matcher!=null && matcher.find()){
			type = matcher.group(1);//系统参数
			value = matcher.group(2);//参数值

		}

		// 返回
		if(StringHelper.isNotEmpty(type)){
			paramInfo = new String[2];
			paramInfo[0] = type;
			paramInfo[1] = value;
		}
		return paramInfo;

	}

	public static void main(String args[]){
	}
}
