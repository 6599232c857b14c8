/*
 * Resolves a session id from the request's source and clientkey, loads the cached session data for
 * that id into the HttpSession and runs the rest of the chain. Afterwards it writes the session
 * back and invalidates it. A failed key lookup ends the chain early with an error Result rather
 * than an exception.
 */
package com.jalvirex.tbservice.interceptor;

import com.jalvirex.base.util.RequestHelper;
import com.jalvirex.base.util.StringHelper;
import com.jalvirex.gateway.v2.result.Result;
import com.jalvirex.tbservice.exception.CustomException;
import com.jalvirex.tbservice.util.ClientKeyManage;
import com.jalvirex.tbservice.util.SessionManage;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * 会话管理
 * 根据认证密钥取得会话编号，调用前将缓存中的会话数据载入session，调用后再写回缓存
 */
public class SessionInterceptor implements Interceptor {

	private static Logger logger = Logger
			.getLogger(SessionInterceptor.class);

	public Result intercept(ActionInvocation invocation) throws Exception {
		Result resultVo = new Result();
		HttpServletRequest request = invocation.getRequest();
		String source = RequestHelper.getString(request, "source");//请求来源
		String clientkey = RequestHelper.getString(request, "clientkey");//认证密钥
		//将无用的参数去除掉
        Map paraMap = invocation.getParamMap();
        // Both values were already read from the request itself. Removing them here means the
        // business call never sees them in its parameter map.
        paraMap.remove("source");
        paraMap.remove("clientkey");
        
        String sid ="";
        // A CustomException passes its own code and message back to the caller. Any other failure
        // is reported as -1 with a generic retry-later message.
        try{
        	sid=ClientKeyManage.getUidByClientkey(source, clientkey);
        }catch(CustomException ex){   
        	logger.error("clientKey:"+ex.getErrorNo()+":"+ex.getMessage());
        	resultVo.setErr_no(ex.getErrorNo());
			resultVo.setErr_info(ex.getMessage());
			return resultVo;
        }catch(Exception ex){	
        	logger.error("",ex);
        	resultVo.setErr_no(-1);
			resultVo.setErr_info("系统异常，请稍候再试");
			return resultVo;
        }
		
		String operation = RequestHelper.getString(request, "operation");
		String token = RequestHelper.getString(request, "token");		
		
		// An empty id skips both session loading and write-back, but the chain still runs.
		if(StringHelper.isNotEmpty(sid)){
			SessionManage.memToSession(sid,request);	
		}
		
		Result result;
		try {
			result=invocation.invoke();
		} finally {
			// The session is written back to the cache and then invalidated, also when invoke
			// throws, so nothing is kept in the container between requests.
			if(StringHelper.isNotEmpty(sid)){
				SessionManage.sessionToMem(sid,request);	
				request.getSession().invalidate();
			}
		}
		
	 return result;
	}


	public static void main(String[] args) {
	}

}
