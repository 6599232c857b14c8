/*
 * Rewrites the entries of paramMap in place. Each value that starts with
 * SysParamConstants.SYS_PARAM_PREFIX is split by SysParamManage.getParamInfo into a type and a
 * name. It is then replaced by the result of the matching SysParamManage lookup: session, config,
 * request, client IP, append, or current date. Other values, references that do not split into two
 * parts, and unknown types are left unchanged. Types that need the request are skipped when
 * request is null.
 */
package com.jalvirex.tbservice.util;

import com.jalvirex.tbservice.constant.SysParamConstants;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 替换输入参数中以$开头的变量为系统参数值
 */
public class VariableUtil {

    public static void replaceVariable(HttpServletRequest request, Map paramMap) {
        Iterator iter = paramMap.entrySet().iterator();
        while(iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            // String.valueOf turns non-string values into text and a null value into "null" before
            // the prefix test.
            String value = String.valueOf(entry.getValue());
            String paramValue = "";
            //如果是系统参数类型
            if(value.startsWith(SysParamConstants.SYS_PARAM_PREFIX)) {
            	//获取系统参数类型和值
            	String paramInfo[] = SysParamManage.getParamInfo(value.trim());
            	// Anything other than exactly a type and a name leaves the entry unchanged.
            	if(paramInfo == null || paramInfo.length != 2) {
            		continue;
            	}
            	
            	// The type is lowercased before being compared with the constants.
            	String paramType = paramInfo[0].toLowerCase();
            	String sysParamValue = paramInfo[1];
            	if(SysParamConstants.SYS_PARAM_SESSION.equals(paramType)) {
            		if(request != null) {
            			paramValue = SysParamManage.getSessionParamValue(request.getSession(), sysParamValue);
            			// This put targets the key currently being iterated, so it replaces a
            			// value rather than adding an entry.
            			paramMap.put(key, paramValue);
            		}
            	}else if(SysParamConstants.SYS_PARAM_CONFIG.equals(paramType)) {
            		paramValue = SysParamManage.getConfigParamValue(sysParamValue);
            		paramMap.put(key, paramValue);
            	}else if(SysParamConstants.SYS_PARAM_REQUEST.equals(paramType)) {
            		if(request != null) {
	            		paramValue = SysParamManage.getRequestParamValue(request, sysParamValue);
	            		paramMap.put(key, paramValue);
            		}
            	}else if(SysParamConstants.SYS_PARAM_IP.equals(paramType)) {
            		if(request != null) {
            			paramValue = SysParamManage.getIpParamValue(request);
            			paramMap.put(key, paramValue);
            		}
            	}else if(SysParamConstants.SYS_PARAM_APPEND.equals(paramType)) {
            		paramValue = SysParamManage.getAppendParamValue(paramMap, sysParamValue);
	            	paramMap.put(key, paramValue);
            	}else if(SysParamConstants.SYS_PARAM_CURRDATE.equals(paramType) || SysParamConstants.SYS_PARAM_SHORT_CURRDATE.equals(paramType) 
            			|| SysParamConstants.SYS_PARAM_LONG_CURRDATE.equals(paramType)) {
            		// For the date types, the type itself, not the parsed name, is passed to pick
            		// the date format.
            		paramValue = SysParamManage.getCurrDateParamValue(paramType);
            		paramMap.put(key, paramValue);
            	}
            }
        }
    }

}
