/*
 * A chain step either returns a Result itself or calls invocation.invoke() to continue.
 */
package com.jalvirex.tbservice.interceptor;

import com.jalvirex.gateway.v2.result.Result;

import java.io.Serializable;

public interface Interceptor extends Serializable{
	
	public Result intercept(ActionInvocation invocation) throws Exception;
}
