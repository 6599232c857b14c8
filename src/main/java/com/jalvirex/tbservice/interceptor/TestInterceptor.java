/*
 * Pass-through interceptor that logs one line before and one after invocation.invoke(), returning
 * its Result unchanged. An exception further down the chain skips the second line.
 */
package com.jalvirex.tbservice.interceptor;

import com.jalvirex.gateway.v2.result.Result;

import org.apache.log4j.Logger;

/**
 * 测试拦截器，直接打印系统日志,调用业务拦截器业务
 * 
 */
public class TestInterceptor implements Interceptor {
	
	private static Logger logger = Logger.getLogger(TestInterceptor.class);

	public  Result intercept(ActionInvocation invocation) throws Exception {
		logger.info("=====测试拦载器调用接口前执行");
		Result result=invocation.invoke();
		logger.info("=====测试拦载器调用接口后执行");
		return result;
	}

}
