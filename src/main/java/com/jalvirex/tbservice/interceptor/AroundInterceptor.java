/*
 * Fixes the before, invoke, after order for interceptors, so subclasses fill in only the two
 * hooks.
 */
package com.jalvirex.tbservice.interceptor;

import com.jalvirex.gateway.v2.result.Result;

/**
 * 环绕拦截器：调用接口前执行before，调用后执行after，返回调用结果
 */
public abstract class AroundInterceptor implements Interceptor {

	/**
	 * An exception from before stops the call before invoke runs, and one from invoke skips after;
	 * the result passed to after is the one returned.
	 */
	public Result intercept(ActionInvocation invocation) throws Exception {
		before(invocation);
		Result result = invocation.invoke();
		after(invocation, result);
		return result;
	}

	/**
	 * 调用接口前执行
	 */
	protected abstract void before(ActionInvocation invocation) throws Exception;

	/**
	 * 调用接口后执行
	 */
	protected abstract void after(ActionInvocation invocation, Result resultVo) throws Exception;
}
