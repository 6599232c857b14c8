/*
 * Template for request handlers: the public execute(request, response, paramModel) stores its
 * three arguments in fields, logs the input, then calls before(), the subclass's execute() and
 * after(), and returns a Result. Exceptions from the subclass are turned into a Result carrying an
 * error code and message, and each call also writes one pipe-separated line to a second logger.
 * The parameter helpers and getResult read the stored fields, so they only work once the public
 * execute has set them. getResult picks the bus or SQL path from the ParamModel's type and runs it
 * through a new FrameService.
 */
package com.jalvirex.framework.business.function;

import com.jalvirex.base.common.ShowMsgCache;
import com.jalvirex.base.exception.BusinessException;
import com.jalvirex.base.exception.CommonException;
import com.jalvirex.base.util.ConvertHelper;
import com.jalvirex.base.util.IPHelper;
import com.jalvirex.base.util.MapHelper;
import com.jalvirex.base.util.StringHelper;
import com.jalvirex.framework.model.ParamModel;
import com.jalvirex.gateway.v2.result.Result;
import com.jalvirex.tbservice.constant.AccesserConstants;
import com.jalvirex.tbservice.constant.ErrorEnum;
import com.jalvirex.tbservice.exception.FrameException;
import com.jalvirex.tbservice.service.FrameService;
import com.jalvirex.tbservice.util.Bus2JsonConfig;
import com.jalvirex.tbservice.util.LoggerHelper;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**<br>名称：BaseFunction<br>
 * 功能：请求处理类，所有功能的基类，<br>
 * 子类实现execute()完成具体功能，本类负责记录日志并把异常转换为错误码和错误信息<br>
  */
public abstract class BaseFunction implements Function {
	private static Logger logger = Logger.getLogger(BaseFunction.class);
	
	/**
	 * Logger looked up by name rather than by class; it receives one line per call in the form
	 * funcNo|errorNo|errorInfo|time|input.
	 */
	private final static Logger simpleLogger = Logger.getLogger("simpleLogger");

	/**
	 * Null until the public execute runs; getParamMap and everything built on it call methods on
	 * this field, so they need it set first.
	 */
	private ParamModel paramModel = null;

	private HttpServletRequest request = null;

	private HttpServletResponse response = null;
	
	public BaseFunction() {
	}

	/**
	 * 子类需要重写的功能处理方法
	 * 
	 * @return Result Result
	 * @throws Exception Exception
	 */
	public abstract Result execute()
			throws Exception;

	/**
	 * 公共的执行前操作,重写execute前执行
	 */
	protected void before() {
	}

	/**
	 * 公共的执行后操作,在excute后执行
	 */
	protected void after() {
	}

	@Override
	public Result execute(HttpServletRequest request,
			HttpServletResponse response, ParamModel paramModel) {
		// Assigned before anything else so that before(), the subclass execute() and all the
		// helpers can read the current request.
		this.request = request;
		this.response = response;
		this.paramModel = paramModel;
		
		// This call, the input logging and before() run outside the try, so a null paramModel or
		// an exception thrown there reaches the caller and is not turned into a Result.
		int funcNo = paramModel.getFuncId();
		long startTime = System.currentTimeMillis();	//记录开始时间
		
		// 入参日志
		StringBuilder rcStrBuilder = new StringBuilder();
		// When info logging is off, rcStrBuilder stays empty, so the simple log lines end with an
		// empty input field.
		if (logger.isInfoEnabled()) {
			
			rcStrBuilder.append("{");
			rcStrBuilder.append(LoggerHelper.getLogStr(paramModel.getParamMap(),
							Bus2JsonConfig.getFilterKeyList()));
			rcStrBuilder.append("}");
			
			logger.info("接口【" + funcNo + "】入参：" + rcStrBuilder.toString());
		}

		before();
		Result resultVo = null;
		try {
			// The subclass may return null; null is passed back to the caller unchanged.
			resultVo = execute();
			
			//花费时间
			long time = System.currentTimeMillis() - startTime;
			
			// 出参日志
			if (logger.isInfoEnabled() && !Bus2JsonConfig.isNoLogParamFuncNo(funcNo + "")) {
				// Output is logged only when info is enabled and isNoLogParamFuncNo is false for
				// this function number.
				logger.info("接口【" + funcNo + "】，花费时间：" + time 
						+ "，输出结果："+ LoggerHelper.resultVoToString(resultVo, Bus2JsonConfig.getFilterKeyList()));
			}
			
			//简易日志
			if (simpleLogger.isInfoEnabled()) {
				
				//功能号|错误码|错误信息|花费时间|入参
				StringBuilder jyrzStrBuilder = new StringBuilder(funcNo + "|");
				// A null result is still logged as code 0 with the success text.
				if(resultVo == null){
					jyrzStrBuilder.append("0|调用成功|");
				}else{
					jyrzStrBuilder.append(resultVo.getErr_no()).append("|").append(resultVo.getErr_info()).append("|");
				}
				jyrzStrBuilder.append(time).append("|").append(rcStrBuilder);
				
				simpleLogger.info(jyrzStrBuilder.toString());
			}
			
		} catch (FrameException ex) {
			
			// A non-negative errorType is mapped through getErrorNo to a code tied to this
			// function; a negative one means the exception's own error number is used. With
			// function 1001, type 3 gives -100103.
			int errorType = ex.getErrorType();
			int errorCode = (errorType >= 0) ? getErrorNo(errorType) : ex.getErrorNo();
			
			logger.warn("【业务异常】", ex);
			
			// A new Result replaces the null left by the failed execute().
			resultVo = new Result();
			resultVo.setErr_no(errorCode);
			resultVo.setErr_info(ex.getMessage());
			
			long time = System.currentTimeMillis() - startTime;	//花费时间
			
			//简易日志
			if (simpleLogger.isInfoEnabled()) {
				
				//功能号|错误码|错误信息|花费时间|入参
				StringBuilder jyrzStrBuilder = new StringBuilder(funcNo + "|");
				jyrzStrBuilder.append(errorCode).append("|")
						.append(ex.getMessage()).append("|");
				jyrzStrBuilder.append(time).append("|").append(rcStrBuilder);
				
				simpleLogger.info(jyrzStrBuilder.toString());
			}
			
		} catch (BusinessException e) {
			int errorCode = e.getErrorCode();
			// The user-facing text is looked up from the request's "@sys_locale" parameter, the
			// error code and the exception's params.
			String locale = getStrParameter("@sys_locale");
			String showMsg = ShowMsgCache.getShowMsg(locale, errorCode, e.getParams());
			// A blank lookup falls back to a generic text that carries the code; for code 2001
			// with no cached message the text is "未知错误[2001]".
			if (StringUtils.isBlank(showMsg)) {
				showMsg = "未知错误[" + errorCode + "]";
			}
			
			resultVo = new Result();
			resultVo.setErr_no(errorCode);
			resultVo.setErr_info(showMsg);
			
			// Only the cause is passed as the throwable, so the stack trace logged is the wrapped
			// exception's, not this one's.
			logger.warn("【业务异常】" + errorCode + "|" + e.getMessage() + "，【提示用户】" + showMsg, e.getCause());
			
			long time = System.currentTimeMillis() - startTime;	//花费时间
			
			//简易日志
			if (simpleLogger.isInfoEnabled()) {
				
				//功能号|错误码|错误信息|花费时间|入参
				StringBuilder jyrzStrBuilder = new StringBuilder(funcNo + "|");
				jyrzStrBuilder.append(errorCode).append("|")
						.append(showMsg).append("|");
				jyrzStrBuilder.append(time).append("|").append(rcStrBuilder);
				
				simpleLogger.info(jyrzStrBuilder.toString());
			}
			
		} catch (CommonException e) {
			int errorType = e.getErrorType();
			// Unlike the FrameException branch, a negative errorType becomes the error code
			// itself: type -5 gives code -5, while type 7 goes through getErrorNo(7).
			int errorCode = (errorType >= 0) ? getErrorNo(errorType) : errorType;
			
			resultVo = new Result();
			resultVo.setErr_no(errorCode);
			resultVo.setErr_info(e.getMessage());
			
			logger.warn("【业务异常】" + errorCode + "|" + e.getMessage() , e.getCause());
			
			long time = System.currentTimeMillis() - startTime;	//花费时间
			
			//简易日志
			if (simpleLogger.isInfoEnabled()) {
				
				//功能号|错误码|错误信息|花费时间|入参
				StringBuilder jyrzStrBuilder = new StringBuilder(funcNo + "|");
				jyrzStrBuilder.append(errorCode).append("|")
						.append(e.getMessage()).append("|");
				jyrzStrBuilder.append(time).append("|").append(rcStrBuilder);
				
				simpleLogger.info(jyrzStrBuilder.toString());
			}
			
		} catch (Exception ex) {
			// Catch clauses are tried in order, and this last one takes any Exception not matched
			// by the three specific types above.
			logger.error("执行功能号[" + funcNo + "]失败，失败原因", ex);
			
			resultVo = new Result();
			resultVo.setErr_no(ErrorEnum.SYS_ERROR_CODE.getErrorNo());
			// The Result carries the raw exception message, while the simple log line below writes
			// a fixed text instead.
			resultVo.setErr_info(ex.getMessage());
			
			long time = System.currentTimeMillis() - startTime;	//花费时间
			
			//简易日志
			if (simpleLogger.isInfoEnabled()) {
				
				//功能号|错误码|错误信息|花费时间|入参
				StringBuilder jyrzStrBuilder = new StringBuilder(funcNo + "|");
				jyrzStrBuilder.append(ErrorEnum.SYS_ERROR_CODE.getErrorNo()).append("|").append("系统出现异常").append("|");
				jyrzStrBuilder.append(time).append("|").append(rcStrBuilder);
				
				simpleLogger.info(jyrzStrBuilder.toString());
			}
		}

		// Runs after the try/catch completes, so it follows both a normal return and an exception
		// that was turned into a Result.
		after();

		return resultVo;
	}

	/**
	 * 获取HttpServletRequest
	 * 
	 * @return HttpServletRequest
	 */
	protected HttpServletRequest getRequest() {
		return request;
	}

	/**
	 * 获取HttpServletResponse
	 * 
	 * @return HttpServletResponse
	 */
	protected HttpServletResponse getResponse() {
		return response;
	}

	/**
	 * 获取session
	 * 
	 * @return HttpSession
	 */
	protected HttpSession getSession() {
		// Uses the no-argument servlet getSession(), which creates a session when the request has
		// none.
		return request.getSession();
	}

	/**
	 * 返回用户的ip
	 * 
	 * @return String
	 */
	protected String getIp() {
		return IPHelper.getIpAddr(request);
	}

	/**
	 * 获取访问参数对象
	 * 
	 * @return ParamModel
	 */
	protected ParamModel getParamModel() {
		return paramModel;
	}

	/**
	 * 获取参数Map，为空时返回新的空Map
	 * 
	 * @return Map
	 */
	protected Map getParamMap() {
		// A missing map is replaced by a new empty HashMap on each call; anything put into it is
		// not stored back in paramModel.
		Map paramMap = paramModel.getParamMap();
		if (paramMap == null) {
			paramMap = new HashMap();
		}
		return paramMap;
	}
	
	
	/**
	 * 直接根据键值取参值
	 * 
	 * @param fieldName
	 *            String
	 * @return 参值.String
	 */
	protected String getStrParameter(String fieldName) {
		// Every typed getter goes through here, so a missing parameter map behaves like an empty
		// one.
		return MapHelper.getString(getParamMap(), fieldName);
	}

	/**
	 * 直接根据键值取参值
	 * 
	 * @param name
	 *            String
	 * @return 参值.int
	 */
	protected int getIntParameter(String name){
		return  MapHelper.getInt(getParamMap(),name);
	}
	
	   /**
	    * 直接根据键值取参值
	    * 
	    * @param name
	    *            String
	    * @return 参值.int
	 * @param defaultValue 参数值
	    */
	   protected int getIntParameter(String name,int defaultValue){
		   // A missing or empty value returns defaultValue without trying to convert; any other
		   // text is converted by ConvertHelper.strToInt.
		   String value = getStrParameter(name);
		   if (StringHelper.isEmpty(value)) {
			   return defaultValue;
		   }	
	       return ConvertHelper.strToInt(value);
	   }
	   
	
	protected long getLongParameter(String name){
		// No default here: a missing parameter is passed to ConvertHelper as is, and its
		// conversion decides the value.
		return ConvertHelper.strToLong(getStrParameter(name));
	}
	   /**
	    * 直接根据键值取参值
	    * 
	    * @param name
	    *            String
	    * @return 参值.long
	 * @param defaultValue 参数值
	    */
	   protected long getLongParameter(String name, long defaultValue){
		   String value = getStrParameter(name);
		   if (StringHelper.isEmpty(value)) {
			   return defaultValue;
		   }	
	       return ConvertHelper.strToLong(value);
	   }
	
	protected Result getResult() {
		// Uses the ParamModel stored for the current request.
		return getResult(getParamModel());
	}
	/**
	 * 根据参数类获取调用结果集
	 * @param paramModel ParamModel 访问参数
	 * @return Result 访问结果
	 */
	protected Result getResult(ParamModel paramModel) {
		String type = paramModel.getType();
		
		// An empty type and an unrecognised type raise the same error code and message.
		if (StringHelper.isEmpty(type)) {
			throw new FrameException(ErrorEnum.ERROR_NO_EMPTY_FUNCTION_TYPE.getErrorNo(),  "未定义type属性");
		}
		
		String resultType = paramModel.getResultType();
		if (AccesserConstants.FUNCTION_TYPE_BUS.equals(type)) {
			String busConfigId = paramModel.getBusConfigId();
			int busNo = paramModel.getBusNo();
			// Passes paramModel.getParamMap() directly, not getParamMap(), so a null map reaches
			// the bus call as null.
			return getResultByBus(busConfigId, busNo, paramModel.getParamMap(), resultType); 
		} else if (AccesserConstants.FUNCTION_TYPE_SQL.equals(type)) {
			String dbConfigId = paramModel.getDbConfigId();
			String sqlId = paramModel.getSqlId();
			return getResultBySql(dbConfigId, sqlId, paramModel.getParamMap(), resultType);
		} else {
			throw new FrameException(ErrorEnum.ERROR_NO_EMPTY_FUNCTION_TYPE.getErrorNo(),  "未定义type属性");
		}
	}
	
	/**
	 * 使用总线配置获取调用结果集
	 * @param busConfigId String 总线配置ID
	 * @param busNo int 总线功能号
	 * @param paramMap Map 访问参数
	 * @param resultType String 返回结果集类型
	 * @return Result 访问结果
	 */
	protected Result getResultByBus(String busConfigId, int busNo, Map paramMap, String resultType) {
		// A new FrameService is made on each call and set up through its setters before the call.
		FrameService frameService = new FrameService();
		frameService.setBusConfigId(busConfigId);
		frameService.setResultType(resultType);
		
		Result result = frameService.getResultByBus(busNo, paramMap);
		// A null bus result is replaced with a system-error Result, so this method does not return
		// null.
		if (result == null) {
			logger.error("调用接口["+busNo+"]返回结果为null，请检查后端服务器是否正常");
			result = new Result();
			result.setErr_no(ErrorEnum.SYS_ERROR_CODE.getErrorNo());
			result.setErr_info("调用接口["+busNo+"]失败，失败原因：系统异常，请检查后端服务器是否正常");
		}
		
		return result;
	}
	
	
	/**
	 * 通过SQL配置ID以及相关参数获取调用结果集
	 * @param dbConfigId String SQL配置ID
	 * @param sqlId String SQL标志
	 * @param paramMap Map 访问参数
	 * @param resultType String 返回结果集类型
	 * @return Result 访问结果
	 */
	protected Result getResultBySql(String dbConfigId, String sqlId, Map paramMap, String resultType) {
		FrameService frameService = new FrameService();
		frameService.setDbConfigId(dbConfigId);
		frameService.setResultType(resultType); 
		
		// Reads the stored field, not the getResult argument, so the bus config id comes from the
		// current request's model even when getResult was given another ParamModel.
		if (paramModel != null) {
			String busConfigId = paramModel.getBusConfigId(); 
			if (StringHelper.isNotEmpty(busConfigId)) {
				frameService.setBusConfigId(paramModel.getBusConfigId()); 
			}
		}
		
		return frameService.getResultBySql(sqlId, paramMap);
	}
	
	
	/**
	 * 转换自定错误码
	 * 
	 * @param errorType
	 *            int 错误码类型
	 * @return int 错误码
	 */
	protected int getErrorNo(int errorType){
		// Types above 99 are clamped to 99, so the suffix stays two digits. Types 0 to 9 get a
		// leading zero. With function 1001: type 5 gives -100105, type 23 gives -100123, type 100
		// gives -100199.
		if (errorType > 99) {
			errorType = 99;
		}
		if (errorType < 0) {
			errorType = 0;
		}
		if (errorType < 10) {
			// The code is built as text ("-", funcId, a padding "0", then the type) and parsed; a
			// parsed value of 0 is replaced by the system error code.
			int result = ConvertHelper.strToInt("-"+paramModel.getFuncId()+"0"+errorType);
			return result == 0 ? ErrorEnum.SYS_ERROR_CODE.getErrorNo() : result;
		} else {
			int result = ConvertHelper.strToInt("-"+paramModel.getFuncId()+errorType);
			return result == 0 ? ErrorEnum.SYS_ERROR_CODE.getErrorNo() : result;
		}
	}

}
