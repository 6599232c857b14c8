/*
 * Builds one-line log text from request parameters and gateway results, masking values whose key
 * appears in a caller-supplied set. getLogStr renders maps as {k:v,...} and lists as [...]
 * recursively, and both requestToString and resultVoToString feed their data through it.
 * getFilterValue is a separate single-value mask whose rule comes from Bus2JsonConfig.
 */
package com.jalvirex.tbservice.util;

import com.jalvirex.base.jdbc.DBPage;
import com.jalvirex.gateway.v2.result.Result;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * log日志记录的帮助类
 */
public class LoggerHelper {

	/**
	 * 过滤特定key对应的value内容
	 * @param key String key名称
	 * @param value String value内容
	 * @return String 属性内容
	 */
    public static String getFilterValue(String key,String value){
		if(Bus2JsonConfig.isFilterPwdField(key)){
			return "******";
		}
		return value;
	}

	/**
	 * Request 对象的参数转化成日志字符串
	 * @param request
	 * @param invisibilityKeys 不被记录内容的key信息
	 * @return
	 */
    @SuppressWarnings("rawtypes")
	public static String requestToString(HttpServletRequest request,Set<String> invisibilityKeys){
		Map<String,String> paraMap = new HashMap<String,String>();
        Enumeration e = request.getParameterNames();
        while (e.hasMoreElements()) {
            String key = (String)e.nextElement();
			// getParameter keeps only the first value of a multi-valued parameter.
			String paramValues = request.getParameter(key);
            paraMap.put(key, paramValues);
        }
        // The HashMap gives no fixed parameter order in the log line.
        return getLogStr(paraMap,invisibilityKeys);
	}

	/**
	 * 结果对象转化成log字符串
	 * @param result
	 * @param invisibilityKeys 不被记录的key列表
	 * @return
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static String resultVoToString(Result result,Set<String> invisibilityKeys) {
		StringBuilder resStrBuilder = new StringBuilder();
		if(result == null){
			// A null result is logged as success with no data.
			resStrBuilder.append("0|调用成功|");
		}else{
			resStrBuilder.append(result.getErr_no() + "|" + result.getErr_info() + "|");
			Set<String> keySet = result.dsNameSet();
			if(keySet != null){
				for(String key : keySet){
					List results = result.getList(key);
					if(results!=null&&results.size()>0){
						//使用"<>"作为数据集
						resStrBuilder.append("<");
						// Only the first element of each data set is logged; a DBPage there is
						// expanded into its paging fields and its data.
						Object value = results.get(0);
						if(value instanceof DBPage){
							DBPage page = (DBPage)value;
							resStrBuilder.append(key).append(":DBPage{");
							resStrBuilder.append("totalRows:").append(page.getTotalRows());
							resStrBuilder.append(",currentPage:").append(page.getCurrentPage());
							resStrBuilder.append(",numPerPage:").append(page.getNumPerPage());	
							resStrBuilder.append(",data:").append(getLogStr(page.getData(),invisibilityKeys));
							resStrBuilder.append("}");
						}else{
							resStrBuilder.append(key + ":" + getLogStr(value,invisibilityKeys));
						}
						
						// Each non-empty data set appends "<name:...>,", e.g.
						// "0|ok|<list:[...]>,".
						resStrBuilder.append(">,");
					}
				}
			}
			// Drops the last trailing comma, or the '|' after err_info when no data set was
			// written, e.g. "0|ok|" becomes "0|ok".
			resStrBuilder.deleteCharAt(resStrBuilder.length()-1);
			
		}
		return resStrBuilder.toString();
	}

	/**
	 * 获取对象的日志
	 * @param value
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	public static String getLogStr(Object value,Set<String> invisibilityKeys){
		if(value instanceof Map){
			Map map = (Map)value;
			StringBuilder sb = new StringBuilder("{");
			if(map!=null&&map.size()>0){
				String keyStr = null;
				Object valueObj = null;
				for(Object keyObj : map.keySet()){
					if(keyObj == null){
						keyStr = "null";
					}else{
						// Keys are lowercased before the lookup, so the invisibility set must hold
						// lowercase names; a null key is written as "null".
						keyStr = keyObj.toString().toLowerCase();
					}
					
					valueObj = map.get(keyObj);
					// invisibilityKeys must be non-null once a map is reached, or this throws;
					// lists and plain values never read it.
					if(invisibilityKeys.contains(keyStr)){
                        if (valueObj == null) {
                            sb.append(keyStr).append(":null,");
                        } else if (valueObj instanceof String){
                            // Masked strings still show their length, e.g. a six-character
                            // password logs as "pwd:6|******,".
                            sb.append(keyStr).append(":").append(String.valueOf(valueObj).length()).append("|******,");
                        } else {
                            sb.append(keyStr).append(":").append("|******,");
                        }
					}else{
						sb.append(keyStr).append(":").append(getLogStr(valueObj,invisibilityKeys)).append(",");
					}
				}
				// Removes the trailing comma; an empty map yields "{}".
				sb.deleteCharAt(sb.length()-1);
			}
			sb.append("}");
			return sb.toString();
		}else if(value instanceof List){
			List list = (List)value;
			StringBuilder sb = new StringBuilder("[");
			if(list!=null&&list.size()>0){
				for(Object obj : list){
					sb.append(getLogStr(obj,invisibilityKeys)).append(",");
				}
				sb.deleteCharAt(sb.length()-1);
			}
			sb.append("]");
			return sb.toString();
		}else{
			return (value==null)?"null":value.toString();
		}
	}
	
	public static void main(String arg[]){
	}
	
	
}
