/*
 * Caps the number of visiting users before an action runs. When the limit is switched on, the
 * request is registered with UserVisitManage; a refusal becomes an error Result instead of the
 * call.
 */
package com.jalvirex.tbservice.interceptor;

import com.jalvirex.gateway.v2.result.Result;
import com.jalvirex.tbservice.constant.ErrorEnum;
import com.jalvirex.tbservice.exception.CustomException;
import com.jalvirex.tbservice.util.UserVisitManage;

public class VisitInterceptor implements Interceptor {

	@Override
	public Result intercept(ActionInvocation invocation) throws Exception {
	    // 限制用户最大访问个数
		if (UserVisitManage.isUse()) {
			Result rv = null;
			try {
				UserVisitManage.addVisitUser(invocation.getRequest());
			}catch (CustomException e) {
				rv = new Result();
				rv.setErr_no(ErrorEnum.MAX_VISIT_ERROR.getErrorNo());
				rv.setErr_info(e.getMessage());
				// The action is not invoked; err_info carries the exception's message.
				return rv;
			}
		}
		return invocation.invoke();
	}

}
