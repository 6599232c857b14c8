/*
 * Entry point for mobile clients that restores a server-side session from a shared store before
 * the action runs. The clientsource and clientkey parameters are resolved to a session id. With a
 * non-empty id, the stored state is loaded into the HTTP session, the action runs, and the state
 * is written back afterwards.
 */
package com.jalvirex.tbservice.action;

import com.jalvirex.base.util.RequestHelper;
import com.jalvirex.base.util.StringHelper;
import com.jalvirex.gateway.v2.result.Result;
import com.jalvirex.tbservice.exception.CustomException;
import com.jalvirex.tbservice.interceptor.ActionInvocation;
import com.jalvirex.tbservice.interceptor.DefaultActionInvocation;
import com.jalvirex.tbservice.util.ClientKeyManage;
import com.jalvirex.tbservice.util.SessionManage;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/** 
 * 手机客户端接口<br>
 * 会话集群服务
 */
public class MobileClientServlet extends TBClientBaseServlet {
	private static Logger logger = Logger.getLogger(MobileClientServlet.class);

	@Override
	public Result execute(HttpServletRequest request,HttpServletResponse response) throws Exception {
		Result resultVo = new Result();
		String source = RequestHelper.getString(request, "clientsource");
		String clientkey = RequestHelper.getString(request, "clientkey");
		String sid = "";
		
		// A CustomException returns its own code and message to the client, and any other failure
		// returns -1 with a generic message; in both cases the action is never run.
		try{
			sid = ClientKeyManage.getUidByClientkey(source, clientkey);
		}catch(CustomException ex){
			logger.error("clientKey:" + ex.getErrorNo() + ":" + ex.getMessage());
			resultVo.setErr_no(ex.getErrorNo());
			resultVo.setErr_info(ex.getMessage());
			return resultVo;
		}catch(Exception ex){
			logger.error("", ex);
			resultVo.setErr_no(-1);
			resultVo.setErr_info("系统异常，请稍候再试");
			return resultVo;
		}
		
		// With an empty id the action still runs, but without any restored session state.
		if(StringHelper.isNotEmpty(sid)){
			SessionManage.memToSession(sid, request);
		}
		
		ActionInvocation invocation = new DefaultActionInvocation(request, response);
		// The two credential parameters are removed from the map the invocation exposes, before
		// invoke, so the action does not receive them.
		Map paraMap = invocation.getParamMap();
		paraMap.remove("clientsource");
		paraMap.remove("clientkey");
		try {
			resultVo = invocation.invoke();
		} finally {
			// State is saved back, then the local session is dropped, so the next request rebuilds
			// it from the store. This also runs when invoke throws; the exception then reaches the
			// base servlet.
			if(StringHelper.isNotEmpty(sid)){
				SessionManage.sessionToMem(sid, request);
				request.getSession().invalidate();
			}
		}
		
		return resultVo;
	}
}
