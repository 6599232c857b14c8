/*
 * The view of one request that each interceptor receives. invoke() passes control to the next
 * interceptor or to the business call; the getters expose the request, response, function number,
 * its configuration and the parameters.
 */
package com.jalvirex.tbservice.interceptor;

import com.jalvirex.gateway.v2.result.Result;
import com.jalvirex.tbservice.config.FunctionItem;

import java.io.Serializable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ActionInvocation extends Serializable {
	/*
	 * 调用下一个拦截器方法
	 */
	public Result invoke() throws Exception;
	
	public FunctionItem getFunctionConfig();
	
	public HttpServletRequest getRequest();
	
	public HttpServletResponse getResponse();
	
	public int getFuncNo();
	
	public Map getParamMap();
}
