/*
 * A template for the client-facing servlets. The final service method tags the request and thread
 * with a request id and calls the subclass's execute. It turns any exception into an error Result,
 * converts that Result with ResultUtil and passes it to write, which subclasses may override. Each
 * failure is logged in full and also as one "code|message|elapsed ms|params" line to simpleLogger.
 * processRequest decodes and HTML-escapes ordinary parameters and sends multipart bodies to
 * getUploadMap, which turns uploaded files into Base64 strings.
 */
package com.jalvirex.tbservice.action;

import com.jalvirex.base.common.ShowMsgCache;
import com.jalvirex.base.config.Configuration;
import com.jalvirex.base.exception.BusinessException;
import com.jalvirex.base.util.Base64Helper;
import com.jalvirex.base.util.ConvertHelper;
import com.jalvirex.base.util.RequestHelper;
import com.jalvirex.base.util.StringHelper;
import com.jalvirex.base.util.StringUtil;
import com.jalvirex.framework.business.ResultVo;
import com.jalvirex.gateway.v2.result.Result;
import com.jalvirex.tbservice.constant.ErrorEnum;
import com.jalvirex.tbservice.exception.CustomException;
import com.jalvirex.tbservice.util.Bus2JsonConfig;
import com.jalvirex.tbservice.util.JsonHelper;
import com.jalvirex.tbservice.util.LoggerHelper;
import com.jalvirex.tbservice.util.ResultUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public abstract class TBClientBaseServlet extends HttpServlet {
	private static Logger logger = Logger.getLogger(TBClientBaseServlet.class);
	// 日志打印（方便运行后分析查询）
	private static final Logger simpleLogger = Logger.getLogger("simpleLogger");

	/**
	 * Set in init and returned by the overridden getServletContext; init keeps only this context,
	 * so subclasses read context data through getServletContext.
	 */
	private ServletContext context = null;

	public abstract Result execute(HttpServletRequest request, HttpServletResponse response) throws Exception;

	public final void init(ServletConfig servletConfig) {
		context = servletConfig.getServletContext();
	}

	/**
	 * 处理用户请求/打印日志/返回应答数据
	 *
	 */
	public final void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// 设置唯一编号,放在request中
		String req_id = RequestHelper.getString(request, "@sys_request_id");
		// A request id passed as a parameter is reused, and a new UUID is generated only when it
		// is absent or empty.
		if (StringUtil.isEmpty(req_id)) {
			req_id = StringUtil.getUUID();
		}
		// Next, the thread is renamed to the part of its name before the first underscore plus "_"
		// and this id, so on a pooled thread "exec-1_a1" becomes "exec-1_b2" instead of growing.
		request.setAttribute("@sys_request_id", req_id);

		// 标记调用链
		Thread.currentThread().setName(StringUtil.split2List(Thread.currentThread().getName(), "_").get(0) + "_" + req_id);

		// 方法调用起始时间
		long startTime = System.currentTimeMillis();

		Result resultVo = null;

		try {

			// CustomException keeps its own message, BusinessException gets a user message from
			// ShowMsgCache for the request's @sys_locale, and any other Throwable becomes the
			// system error code with a fixed message; in every case the response is still written
			// below.
			resultVo = this.execute(request, response);

		} catch (CustomException ex) {
			/* 业务类异常 */
			int errorCode = ex.getErrorNo();
			// 服务端记录日志
			logger.warn("【业务异常】", ex);

			// 拼装返回值
			resultVo = new Result();
			resultVo.setErr_no(errorCode);
			resultVo.setErr_info(ex.getMessage());

			// 记录简易日志
			Map paraMap = processRequest(request);
			long time = System.currentTimeMillis() - startTime;
			StringBuilder jyrzStrBuilder = new StringBuilder();
			jyrzStrBuilder.append(errorCode).append("|").append(ex.getMessage()).append("|");
			jyrzStrBuilder.append(time).append("|");
			// processRequest returns null when a multipart body cannot be parsed, and the
			// parameter part of the log line is then left out.
			if (paraMap != null) {
				jyrzStrBuilder.append(LoggerHelper.getLogStr(paraMap, Bus2JsonConfig.getFilterKeyList()));
			}
			simpleLogger.info(jyrzStrBuilder.toString());
		} catch (BusinessException ex) {
			/* 业务类异常 */
			int errorCode = ex.getErrorCode();
			// 国际化
			String locale = RequestHelper.getString(request, "@sys_locale");
			String showMsg = ShowMsgCache.getShowMsg(locale, errorCode, ex.getParams());
			// When no message is configured for the code, the client sees the fallback text, e.g.
			// code 1001 gives 未知错误[1001].
			if (StringUtils.isBlank(showMsg)) {
				showMsg = "未知错误[" + errorCode + "]";
			}

			// 拼装返回值
			resultVo = new Result();
			resultVo.setErr_no(errorCode);
			resultVo.setErr_info(showMsg);

			// 服务端记录日志
			logger.warn("【业务异常】" + errorCode + "|" + ex.getMessage() + "，【提示用户】" + showMsg, ex.getCause());

			// 记录简易日志
			Map paraMap = processRequest(request);
			long time = System.currentTimeMillis() - startTime;
			StringBuilder jyrzStrBuilder = new StringBuilder();
			jyrzStrBuilder.append(errorCode).append("|").append(showMsg).append("|");
			jyrzStrBuilder.append(time).append("|");
			if (paraMap != null) {
				jyrzStrBuilder.append(LoggerHelper.getLogStr(paraMap, Bus2JsonConfig.getFilterKeyList()));
			}
			simpleLogger.info(jyrzStrBuilder.toString());

		} catch (Throwable ex) {
			logger.error("调用接口失败，失败原因", ex);

			long time = System.currentTimeMillis() - startTime;
			// 拼装客户端信息
			resultVo = new Result();
			resultVo.setErr_no(ErrorEnum.SYS_ERROR_CODE.getErrorNo());
			resultVo.setErr_info("系统调用失败");
			Map paraMap = processRequest(request);
			StringBuilder jyrzStrBuilder = new StringBuilder();
			jyrzStrBuilder.append(ErrorEnum.SYS_ERROR_CODE.getErrorNo()).append("|").append("系统出现异常").append("|");
			jyrzStrBuilder.append(time).append("|");
			if (paraMap != null) {
				jyrzStrBuilder.append(LoggerHelper.getLogStr(paraMap, Bus2JsonConfig.getFilterKeyList()));
			}
			simpleLogger.info(jyrzStrBuilder.toString());
		}

		// 包装API框架的result,返回给前端
		ResultVo packetResultVo = ResultUtil.convertResult(resultVo);
		// The converted ResultVo goes to write, which Base64ToImageServlet overrides to send
		// binary data instead of JSON.
		write(request, response, packetResultVo);
	}

	/**
	 * 输出结果给用户
	 *
	 */
	public void write(HttpServletRequest request, HttpServletResponse response, ResultVo resultVo) {
		// A null ResultVo gives an empty body. The charset is set before getWriter so that the
		// JSON is encoded as UTF-8, and IO failures are only logged.
		String json = "";
		if (resultVo != null) {
			json = JsonHelper.getJSONString(resultVo.toMap());
		}
		try {
			response.setCharacterEncoding("UTF-8");
			response.getWriter().print(json);
			response.getWriter().close();
		} catch (IOException e) {
			logger.error("", e);
		}
	}

	public ServletContext getServletContext() {
		return this.context;
	}

	/**
	 * 根据错误类型生成负值错误码
	 *
	 */
	private int getErrorNo(int funcNo, int errorType) {
		// errorType is clamped: above 100 it becomes 99, and below 0 it becomes 0. The code is
		// then "-", funcNo and a two-digit type; e.g. funcNo 301 with type 5 gives -30105, and
		// with type 150 gives -30199. A conversion result of 0 is replaced by the system error
		// code.
		if (errorType > 100) {
			errorType = 99;
		}
		if (errorType < 0) {
			errorType = 0;
		}

		if (errorType < 10) {
			int result = ConvertHelper.strToInt("-" + funcNo + "0" + errorType);
			return result == 0 ? ErrorEnum.SYS_ERROR_CODE.getErrorNo() : result;
		} else {
			int result = ConvertHelper.strToInt("-" + funcNo + errorType);
			return result == 0 ? ErrorEnum.SYS_ERROR_CODE.getErrorNo() : result;
		}
	}

	/**
	 * 将参数整合到map中
	 *
	 * @param request HttpServletRequest
	 */
	protected Map processRequest(HttpServletRequest request) {
		int funcNo = RequestHelper.getInt(request, "funcNo");
		Map map = null;
		String contentType = request.getContentType();
		// A parse or IO failure in getUploadMap is logged and leaves map null, which callers must
		// handle.
		if (contentType != null && contentType.indexOf("multipart/form-data") != -1) {
			try {
				map = getUploadMap(request);
			} catch (FileUploadException e) {
				logger.error("", e);
			} catch (IOException e) {
				logger.error("", e);
			}
		} else {
			map = new HashMap();
			Enumeration e = request.getParameterNames();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				// Only the first value of a repeated parameter is kept. Empty values become "",
				// and values that fail to decode with the configured encoding are logged and
				// stored as "".
				String paramValues = request.getParameter(key);
				if (StringHelper.isEmpty(paramValues)) {
					paramValues = "";
				}
				try {
					paramValues = URLDecoder.decode(paramValues, Bus2JsonConfig.getParamEncode());
				} catch (Exception ex) {
					logger.error(ex);
					paramValues = "";
				}
				// 转义HTML,防注入
				if (Bus2JsonConfig.isFormatHtml() && !Bus2JsonConfig.isNotFormatHtml(funcNo, key)) {
					paramValues = StringHelper.replace(paramValues, "&", "&amp;");
					paramValues = StringHelper.replace(paramValues, "<", "&lt;");
					paramValues = StringHelper.replace(paramValues, ">", "&gt;");
				}
				map.put(key, paramValues);
			}
		}
		return map;
	}

	/**
	 * 分析上传请求，将上传文件转为base64字符串
	 */
	protected Map getUploadMap(HttpServletRequest request) throws FileUploadException, IOException {
		DiskFileItemFactory fac = new DiskFileItemFactory();
		fac.setSizeThreshold(4096);
		ServletFileUpload upload = new ServletFileUpload(fac);
		upload.setHeaderEncoding("UTF-8");
		// 默认4M
		int uploadFileMaxSize = Configuration.getInt("uploadFileMaxSize", 4);
		// The limit is in megabytes for the whole request and defaults to 4, giving 4 * 1024 *
		// 1024 = 4194304 bytes; a larger body makes parseRequest throw a FileUploadException.
		upload.setSizeMax(uploadFileMaxSize * 1024 * 1024);
		List fileList = upload.parseRequest(request);
		Iterator it = fileList.iterator();
		HashMap map = new HashMap();
		while (it.hasNext()) {
			FileItem item = (FileItem) it.next();
			// Form fields are decoded as UTF-8. Files are read fully into an array of the item's
			// size and stored as Base64 text. A repeated field name keeps the last item.
			if (item.isFormField()) {
				// 非文件参数
				map.put(item.getFieldName(), item.getString("UTF-8"));
			} else {
				// 文件参数，base64方式处理
				InputStream in = item.getInputStream();
				byte[] data = new byte[(int) item.getSize()];
				new DataInputStream(in).readFully(data);
				in.close();
				String base64 = Base64Helper.encode(data);
				map.put(item.getFieldName(), base64);
			}
		}
		return map;
	}

}
