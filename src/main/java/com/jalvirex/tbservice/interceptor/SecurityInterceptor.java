/*
 * A gate placed in the chain ahead of the business call. It checks login state on the request's
 * session first, then permission for the invocation. If either check fails, it returns a Result
 * carrying NO_LOGIN_CODE (-9999) or OS_NORIGHTS_FUNCNO (-10116) with a message instead of calling
 * invocation.invoke(). Control continues down the chain only when both checks pass.
 */
package com.jalvirex.tbservice.interceptor;

import com.jalvirex.base.util.RequestHelper;
import com.jalvirex.gateway.v2.result.Result;
import com.jalvirex.tbservice.constant.ErrorEnum;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * 安全验证拦截器示例
 * 一般用于验证用户是否有某项操作的权限
 */
public class SecurityInterceptor implements Interceptor {
	
	private static Logger logger = Logger.getLogger(SecurityInterceptor.class);

	public Result intercept(ActionInvocation invocation) throws Exception {
		
		logger.info("进入权限拦截器");
		
		if(!isLogin(invocation.getRequest().getSession())){
			Result resultVo = new Result();
			resultVo.setErr_no(ErrorEnum.NO_LOGIN_CODE.getErrorNo());
			resultVo.setErr_info("您还未登录");
			return resultVo;
		}
		
		//查询用户权限
		String userId = RequestHelper.getString(invocation.getRequest(), "user_id");
		
		//验证权限
		if(!hasPermission(invocation)){
			Result resultVo = new Result();
			resultVo.setErr_no(ErrorEnum.OS_NORIGHTS_FUNCNO.getErrorNo());
			resultVo.setErr_info("您没有该操作的权限");
			return resultVo;
		}
		return invocation.invoke();
	}
	
	/**
	 * 判断用户是否登录
	 * @param session
	 * @return
	 */
	private boolean isLogin(HttpSession session){
		return false;
	}
	
	/**
	 * 验证用户权限，该部分按实际业务编写代码
	 * @param invocation
	 * @return
	 */
	private boolean hasPermission(ActionInvocation invocation){
		return true;
	}

}
