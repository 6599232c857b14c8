/*
 * Servlet filter that limits how many requests run at once across the whole site. init reads the
 * on/off switch, the limit and the busy message from configuration once. doFilter increments the
 * shared counter in UserStatisticsManage, then either passes the request on or answers with a JSON
 * error, and always decrements the counter afterwards. When the switch is off, the counter is
 * never touched.
 */
package com.jalvirex.tbservice.listener;

import com.jalvirex.base.config.Configuration;
import com.jalvirex.base.util.StringHelper;
import com.jalvirex.framework.business.ResultVo;
import com.jalvirex.tbservice.constant.ErrorEnum;
import com.jalvirex.tbservice.util.JsonHelper;
import com.jalvirex.tbservice.util.UserStatisticsManage;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 整站请求并发数量限制
 */
public class ConcurrentCountFilter implements Filter {
	private static Logger logger = Logger.getLogger(ConcurrentCountFilter.class);
	//是否启用整站访问并发数量统计和限制
	private static boolean isUse=false;
	//最大并发数,如果小于等于0则不做限制
	private static int maxConcurrent=-1;
	private static String busyMsg="";

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		isUse=(Configuration.getInt("limitVisit.is_use")==1)?true:false;
		//最大并发数
		maxConcurrent=Configuration.getInt("limitVisit.max_concurrent");//不配置则不做并发数量限制
		// A configured 0 becomes -1, so 0 and any negative value both mean no limit.
		maxConcurrent=(maxConcurrent==0)?-1:maxConcurrent;
		busyMsg=Configuration.getString("limitVisit.busy_msg");
		// Used when no message is configured. In a configured message, "$num$" is later replaced
		// by the current count.
		if(StringHelper.isEmpty(busyMsg)){
			busyMsg="系统繁忙，请稍候再试";
		}
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		if(!isUse){//如果未开启并发数统计则直接跳过
			chain.doFilter(request, response);
			return;
		}
		try{
			// The returned count already includes this request.
			int num=UserStatisticsManage.addConcurrentCounter();
			if(maxConcurrent<=0){
				chain.doFilter(request, response);
				return;
			}
			//未达到最大允许并发数
			if(maxConcurrent>=num){
				chain.doFilter(request, response);
				return;
			}
			String msg=busyMsg;
			msg=StringHelper.replace(msg, "$num$", num+"");
			logger.error("当前并发数["+num+"],已达到最大允许的并发数["+maxConcurrent+"],提示客户["+msg+"]");
			ResultVo rv=new ResultVo();
			rv.setErrorNo(ErrorEnum.MAX_VISIT_ERROR.getErrorNo()+"");
			rv.setErrorInfo(msg);
			HttpServletResponse res = (HttpServletResponse)response;
			// Refused requests never reach the rest of the chain.
			write(res,rv);
		}finally{
			//不管如何，都要将并发数减一
			UserStatisticsManage.decrementConcurrentCounter();
		}
	}

	@Override
	public void destroy() {

	}
	/**
	 * 以输出页的方式返回结果
	 * @param response
	 * @param resultVo
	 */
	private void write(HttpServletResponse response,ResultVo resultVo) {
		// A null ResultVo writes an empty body. The writer is closed after printing, and an
		// IOException is only logged.
		String json = "";
		if(resultVo != null){
			json = JsonHelper.getJSONString(resultVo.toMap());
		}
		try{
			response.setCharacterEncoding("UTF-8");
			response.getWriter().print(json);
			response.getWriter().close();
		}catch(java.io.IOException e){
			logger.error("", e);
		}
	}
}
