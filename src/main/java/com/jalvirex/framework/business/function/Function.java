package com.jalvirex.framework.business.function;

import com.jalvirex.framework.model.ParamModel;
import com.jalvirex.gateway.v2.result.Result;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**<br>名称：Function<br>
 * 功能：自定义请求处理类需要实现的接口<br>
  */
public interface Function {
	
	/**
	 *
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @param paramModel ParamModel 访问参数
	 * @return Result 访问结果
	 */
	public Result execute(HttpServletRequest request,
            HttpServletResponse response, ParamModel paramModel);
}
