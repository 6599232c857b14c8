/*
 * Serves binary content, such as an image, as the HTTP response. The action runs through the base
 * servlet's normal flow, and this class replaces the JSON output with the decoded bytes of one
 * Base64 field from the first result row. The field name and the content type come from servlet
 * context init parameters.
 */
package com.jalvirex.tbservice.action;

import com.jalvirex.base.jdbc.DataRow;
import com.jalvirex.base.util.Base64Helper;
import com.jalvirex.base.util.StringHelper;
import com.jalvirex.framework.business.ResultVo;
import com.jalvirex.gateway.v2.result.Result;
import com.jalvirex.tbservice.interceptor.ActionInvocation;
import com.jalvirex.tbservice.interceptor.DefaultActionInvocation;

import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class Base64ToImageServlet extends TBClientBaseServlet {
	
	private static Logger logger = Logger.getLogger(Base64ToImageServlet.class);

	@Override
	public Result execute(HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ActionInvocation invocation = new DefaultActionInvocation(request, response);
		return invocation.invoke();
	}

	/**
	 * base64字符串转流，写入响应流
	 */
	public void write(HttpServletRequest request,
			HttpServletResponse response, ResultVo resultVo) {
		// Any failure, including a missing init parameter, is only logged, and the client then
		// gets an empty response with no error body.
		try {
			if (resultVo != null) {
				String base64Key = getServletContext().getInitParameter("base64Key");
				String contentType = getServletContext().getInitParameter("contentType");
				if (StringHelper.isEmpty(base64Key)) {
					throw new Exception("base64Key未配置");
				}
				if (StringHelper.isEmpty(contentType)) {
					throw new Exception("contentType未配置");
				}
				List dataList = resultVo.getResults();
				if (dataList != null && dataList.size() > 0) {
					// Only the first row is used; when there are no rows or the column named by
					// base64Key is empty, nothing is written.
					DataRow dataRow = (DataRow) dataList.get(0);
					String base64 = dataRow.getString(base64Key);
					if (StringHelper.isNotEmpty(base64)) {
						byte[] attachment = Base64Helper.decode(base64);
						//输出数据
						response.setHeader("Cache-Control", "no-store");
						response.setHeader("Pragma", "no-cache");
						// An Expires of 0, together with the two headers above, keeps browsers and
						// proxies from caching the content.
						response.setDateHeader("Expires", 0);
						response.setContentType(contentType);
						ServletOutputStream out = response.getOutputStream();
						out.write(attachment);
						out.close();
					}
				}
			}
		} catch (Exception ex) {
			logger.error("", ex);
		}
	}
	
}
