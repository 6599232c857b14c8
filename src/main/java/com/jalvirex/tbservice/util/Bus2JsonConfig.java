/*
 * Holds request-handling settings that the static block reads from Configuration once, when the
 * class loads. These are: which fields of which function numbers skip HTML reformatting, the
 * site-wide HTML switch, the parameter encoding, the sensitive field names, the SQL execution
 * mode, and the function numbers whose parameters or results are not logged. The static methods
 * only read these cached values, except getCallSecretKey, which queries configuration on every
 * call.
 */
package com.jalvirex.tbservice.util;

import com.jalvirex.base.config.Configuration;
import com.jalvirex.base.util.StringHelper;
import com.jalvirex.base.util.StringUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class Bus2JsonConfig {
	private static String BUS2JSON_CONFIG_PREFIX="bus2jsonConfig";//配置文件前缀
	//哪些入参字段的值不替换html标签
	private static Map<String,HashSet<String>> FUNCNO_NOT_FORMAT_HTML=new HashMap<String,HashSet<String>>();
	//是否需要将HTML格式的转换字符还原,"1"需，其他不需
	private static String IS_FORMAT_HTML=null;
	//敏感字段列表
	private static HashSet<String> FILTER_PWD_FIELD_ARR=new HashSet<String>();
	//客户端请求参数的编码格式
	private static String PARAM_ENCODE="";
	//执行sql的方式(jdbc：直接执行 bus：通过bus接口执行)
	private static String EXEC_SQL_MODE="";
	//不用记录日志的功能号
	private static HashSet<String> NOLOG_PARAM_FUNCNO=new HashSet<String>();
	private static HashSet<String> NOLOG_RESULT_FUNCNO=new HashSet<String>();
	
	static{
		IS_FORMAT_HTML=Configuration.getString("system.isParamFormatHtml");//是否配置全站HTML字符还原参数
		// Example: notFuncNo "100|200" with funcNotFormatHtml.100 set to "content|title" stores
		// 100 -> {content, title}. 200 is left out when it has no field list, and empty function
		// numbers are skipped.
		String notHtmlFuncNo=Configuration.getString("funcNotFormatHtml.notFuncNo");
		String[] notHtmlFuncNoArr=StringHelper.split(notHtmlFuncNo,"|");
		if(notHtmlFuncNoArr!=null){
			for(int i=0;i<notHtmlFuncNoArr.length;i++){
				String funcNo=notHtmlFuncNoArr[i];
				if(StringHelper.isNotEmpty(funcNo)){
					String notHtmlField=Configuration.getString("funcNotFormatHtml."+funcNo);
					if(StringHelper.isNotEmpty(notHtmlField)){
						HashSet<String> fieldArr=new HashSet<String>();
						String[] notHtmlFieldArr=StringHelper.split(notHtmlField,"|");
						if(notHtmlFieldArr!=null){
							for(int j=0;j<notHtmlFieldArr.length;j++){
								fieldArr.add(notHtmlFieldArr[j]);
							}
						}
						if(fieldArr.size()>0){
							FUNCNO_NOT_FORMAT_HTML.put(funcNo,fieldArr);
						}
					}
				}
			}
		}
		
		PARAM_ENCODE=Configuration.getString(BUS2JSON_CONFIG_PREFIX+".param_encode");
		if(StringHelper.isEmpty(PARAM_ENCODE)){
			PARAM_ENCODE="UTF-8";
		}

		// The three built-in names are always present. Names from system.filterPwdField (separated
		// by "|") and system.nolog_inout_keys (separated by ",") are added. All are lowercased, so
		// isFilterPwdField matches regardless of case.
		FILTER_PWD_FIELD_ARR.add("password".toLowerCase());
		FILTER_PWD_FIELD_ARR.add("trade_pwd".toLowerCase());
		FILTER_PWD_FIELD_ARR.add("bank_pwd".toLowerCase());
		String[] filterPwdFields=StringHelper.split(Configuration.getString("system.filterPwdField"),"|");
		if(filterPwdFields!=null){
			for(int i=0;i<filterPwdFields.length;i++){
				FILTER_PWD_FIELD_ARR.add(filterPwdFields[i].toLowerCase());
			}
		}
		String keys = Configuration.getString("system.nolog_inout_keys");
		if (StringUtil.isNotEmpty(keys)) {
			for (String key : StringUtil.split2List(keys, ",")) {
				FILTER_PWD_FIELD_ARR.add(key.toLowerCase());
			}
		}
		
		
		//执行sql的方式(jdbc：直接执行 bus：通过bus接口执行)
		EXEC_SQL_MODE=Configuration.getString("system.execSqlMode").toLowerCase();
		// Defaults to jdbc. FrameService compares this value with the bus mode constant to choose
		// its execution path.
		if(StringHelper.isEmpty(EXEC_SQL_MODE)){
			EXEC_SQL_MODE="jdbc";
		}
		
		String[] nologParamFuncNoList=StringHelper.split(Configuration.getString(BUS2JSON_CONFIG_PREFIX+".nolog_param_funcno"),"|");
		// This fixed function number is always in both no-log sets, in addition to the configured
		// "|"-separated ones.
		NOLOG_PARAM_FUNCNO.add("900010");
		if(nologParamFuncNoList!=null){
			for(int i=0;i<nologParamFuncNoList.length;i++){
				NOLOG_PARAM_FUNCNO.add(nologParamFuncNoList[i]);
			}
		}
		
		
		String[] nologResultFuncNoList=StringHelper.split(Configuration.getString(BUS2JSON_CONFIG_PREFIX+".nolog_result_funcno"),"|");
		NOLOG_RESULT_FUNCNO.add("900010");
		if(nologResultFuncNoList!=null){
			for(int i=0;i<nologResultFuncNoList.length;i++){
				NOLOG_RESULT_FUNCNO.add(nologResultFuncNoList[i]);
			}
		}
		
	}
	/**
	 * 判断指定功能号和字段是否不进行HTML格式化
	 * @param funcNo
	 * @param field
	 * @return
	 */
	public static boolean isNotFormatHtml(int funcNo,String field){
		// Converts the number to its decimal string, the form in which the map keys are stored.
		return isNotFormatHtml(funcNo+"",field);
	}
	
	/**
	 * 判断指定功能号和字段是否不进行HTML格式化
	 * @param funcNo
	 * @param field
	 * @return
	 */
	public static boolean isNotFormatHtml(String funcNo,String field){
		// True only when the function number has an entry and that entry contains exactly this
		// field name; the match is case-sensitive.
		boolean flag=false;
		//判断该字段是否需要进行HTML格式化还原
		if(FUNCNO_NOT_FORMAT_HTML.containsKey(funcNo)){
			HashSet<String> notFieldArr=FUNCNO_NOT_FORMAT_HTML.get(funcNo);
			if(notFieldArr.contains(field)){
				flag=true;
			}
		}
		return flag;
	}
	
	/**
	 * 判断是否配置了全站HTML格式化
	 * @return
	 */
	public static boolean isFormatHtml(){
		boolean flag=false;
		// Only the exact value "1" turns this on; a missing or any other value gives false.
		if(StringHelper.isNotEmpty(IS_FORMAT_HTML)&&"1".equals(IS_FORMAT_HTML)){
			flag=true;
		}
		return flag;
	}
	
	/**
	 * 获取客户端请求参数的字符编码格式
	 * @return
	 */
	public static String getParamEncode(){
		return PARAM_ENCODE;
	}
	
	/**
	 * 判断请求参数是否是在敏感字段列表中
	 * @param key
	 * @return
	 */
	public static boolean isFilterPwdField(String key){
		// The key is lowercased before lookup, matching the lowercased names that were stored.
		return FILTER_PWD_FIELD_ARR.contains(key.toLowerCase());
	}
	
	/**
	 * 获取敏感字段列表
	 * @return
	 */
	public static Set<String> getFilterKeyList(){
		// Returns the set itself rather than a copy, so any change a caller makes also affects
		// isFilterPwdField.
		return FILTER_PWD_FIELD_ARR;
	}

	/**
	 * 获取执行sql的模式
	 * @return
	 */
	public static String getExecSqlMode(){
		return EXEC_SQL_MODE;
	}
	
	/**
	 * 根据接入方获取加解密串密钥
	 * @param source
	 * @return
	 */
	public static String getCallSecretKey(String source){
		// Looked up as call.secretkey.<source> on every call. When it is empty, ClientKeyManage
		// falls back to a default key.
		return Configuration.getString("call.secretkey."+source);
	}
	
	// 是否为不记录入参日志的功能号
	public static boolean isNoLogParamFuncNo(String funcNo){
		return NOLOG_PARAM_FUNCNO.contains(funcNo);
	}
	
	// 是否为不记录结果日志的功能号
	public static boolean isNoLogResultFuncNo(String funcNo){
		return NOLOG_RESULT_FUNCNO.contains(funcNo);
	}
	
}
