/*
 * Wraps each action call to measure its wall-clock time in milliseconds, logs that cost at debug
 * level together with the function number, and returns the result unchanged.
 */
package com.jalvirex.tbservice.interceptor;

import com.jalvirex.gateway.v2.result.Result;

import org.apache.log4j.Logger;

/**
 * 记录接口调用耗时
 */
public class TimerInterceptor implements Interceptor {
	private static Logger logger = Logger.getLogger(TimerInterceptor.class);
	
	@Override
	public Result intercept(ActionInvocation invocation) throws Exception {
		final int funcNo=invocation.getFunctionConfig().getFuncId();
		final long startTime=System.currentTimeMillis();
		// If invoke throws, the exception passes straight out and no time is logged.
		Result result = invocation.invoke();
		long costTime=System.currentTimeMillis()-startTime;
		logger.debug("功能号["+funcNo+"]接口调用时间："+costTime+"毫秒");
		return result;
	}

}
