/*
 * Concrete invocation whose final step hands the request, response, resolved function number and
 * parameter map to FunctionInvoke.getResult. Interceptors that edit the map beforehand change what
 * the business call receives; SessionInterceptor, for example, removes source and clientkey.
 */
package com.jalvirex.tbservice.interceptor;

import com.jalvirex.gateway.v2.result.Result;
import com.jalvirex.tbservice.util.FunctionInvoke;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 默认的Action调用对象</br>
 * 拦截链中的拦截器全部执行后，通过invokeActionOnly()调用功能号对应的业务
 */
public class DefaultActionInvocation extends BaseActionInvocation {

	private static final long serialVersionUID = 1L;

	private static Logger logger = Logger
			.getLogger(DefaultActionInvocation.class);

	public DefaultActionInvocation(HttpServletRequest request,
			HttpServletResponse response) {
		super(request, response);
	}

	public DefaultActionInvocation(HttpServletRequest request,
			HttpServletResponse response, Map paramMap) {
		super(request, response, paramMap);
	}

	/**
	 * Reached only after the interceptor iterator has been exhausted.
	 */
	@Override
	public Result invokeActionOnly(){
		return FunctionInvoke.getResult(this.getRequest(), this
				.getResponse(), this.getFuncNo(), this
						.getParamMap());
	}
}
