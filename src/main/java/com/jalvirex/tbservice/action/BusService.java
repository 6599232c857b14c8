/*
 * A standalone servlet that runs an action through DefaultActionInvocation and returns the outcome
 * as JSON. GET is handled exactly like POST. The invocation's Result is copied into a ResultVo
 * (error number as text, error info and result list) and serialized with JsonHelper. Unlike the
 * TBClientBaseServlet family, it does its own error mapping and parameter parsing.
 */
package com.jalvirex.tbservice.action;

import com.jalvirex.base.util.RequestHelper;
import com.jalvirex.base.util.ResponseHelper;
import com.jalvirex.base.util.StringHelper;
import com.jalvirex.framework.business.ResultVo;
import com.jalvirex.gateway.v2.result.Result;
import com.jalvirex.tbservice.constant.AccesserConstants;
import com.jalvirex.tbservice.interceptor.ActionInvocation;
import com.jalvirex.tbservice.interceptor.DefaultActionInvocation;
import com.jalvirex.tbservice.util.JsonHelper;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class BusService extends HttpServlet {
	private static Logger logger = Logger.getLogger(BusService.class);

	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Map paramMap = processRequest(request);
		String resultType = RequestHelper.getString(request, AccesserConstants.RESULT_TYPE_FIELDNAME);
		String busKey = RequestHelper.getString(request, "busKey");
		int funcNo = RequestHelper.getInt(request, "funcNo");
		// Joined as text, so "abc" and 12 give "abc12".
		String key = busKey + funcNo;

		ActionInvocation invocation = new DefaultActionInvocation(request, response);
		ResultVo resultVo = new ResultVo();
		try {
			Result result = invocation.invoke();
			// A null result and a thrown exception both give error number "-1" with the generic
			// failure message, so a failed call still produces a JSON body.
			if (result != null) {
				resultVo.setErrorNo(String.valueOf(result.getErr_no()));
				resultVo.setErrorInfo(result.getErr_info());
				resultVo.setResults(result.getList());
			} else {
				resultVo.setErrorNo("-1");
				resultVo.setErrorInfo("系统调用失败");
			}
		} catch (Exception e) {
			logger.error("", e);
			resultVo.setErrorNo("-1");
			resultVo.setErrorInfo("系统调用失败");
		}
		String js = JsonHelper.getJSONString(resultVo.toMap());
		ResponseHelper.print(response, js);
	}

	/**
	 * 将参数整合到map中
	 *
	 * @param request HttpServletRequest
	 */
	protected Map processRequest(HttpServletRequest request) {
		// Each parameter becomes one map entry holding its value URL-decoded as UTF-8. A missing
		// value becomes "", and a value that fails to decode, such as one ending in a lone "%", is
		// logged and stored as "". No HTML escaping is done here, unlike the base servlet's
		// version.
		Map map = new HashMap();
		Enumeration e = request.getParameterNames();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			String paramValues = RequestHelper.getString(request, key);
			if (StringHelper.isEmpty(paramValues)) {
				paramValues = "";
			}
			try {
				paramValues = URLDecoder.decode(paramValues, "UTF-8");
			} catch (Exception ex) {
				logger.error(ex);
				paramValues = "";
			}
			map.put(key, paramValues);
		}
		return map;
	}

	public static void main(String[] args) {
	}
}
