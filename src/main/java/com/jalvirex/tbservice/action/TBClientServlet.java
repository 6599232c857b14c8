/*
 * A local-call servlet whose execute only runs the action through DefaultActionInvocation. Error
 * mapping, logging and JSON output are left to TBClientBaseServlet's service and write.
 */
package com.jalvirex.tbservice.action;

import com.jalvirex.gateway.v2.result.Result;
import com.jalvirex.tbservice.interceptor.ActionInvocation;
import com.jalvirex.tbservice.interceptor.DefaultActionInvocation;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** 
 *  本地调用服务
 */
public class TBClientServlet extends TBClientBaseServlet {
	
	public Result execute(HttpServletRequest request,HttpServletResponse response) throws Exception{
		ActionInvocation invocation = new DefaultActionInvocation(request,response);
		return invocation.invoke();
	}
}
