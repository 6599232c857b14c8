/*
 * Supplies the before and after hooks declared by AroundInterceptor. before receives the
 * invocation, and after receives the invocation together with its resulting Result.
 */
package com.jalvirex.tbservice.interceptor;

import com.jalvirex.gateway.v2.result.Result;

import org.apache.log4j.Logger;

/**
 * 对每个请求的日志控制
 * 
 */
public class LoggingInterceptor extends AroundInterceptor {
	private static Logger logger = Logger.getLogger(LoggingInterceptor.class);

	@Override
	protected void after(ActionInvocation invocation , Result resultVo)throws Exception {
		
	}

	@Override
	protected void before(ActionInvocation invocation)throws Exception {
		
	}
}
