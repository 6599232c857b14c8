/*
 * Looks up the configuration item for a function number, merges its configured fixed parameters
 * into the caller's map and substitutes request variables into it. It then creates the configured
 * handler class by reflection and runs it with a ParamModel filled from the configuration. The
 * caller's paramMap is changed in place. The method returns null when the number has no
 * configuration or the class does not yield a Function.
 */
package com.jalvirex.tbservice.util;

import com.jalvirex.base.util.ReflectHelper;
import com.jalvirex.base.util.RequestHelper;
import com.jalvirex.base.util.StringHelper;
import com.jalvirex.framework.business.function.Function;
import com.jalvirex.framework.model.ParamModel;
import com.jalvirex.gateway.v2.result.Result;
import com.jalvirex.tbservice.config.FuncnoConfig;
import com.jalvirex.tbservice.config.FunctionItem;
import com.jalvirex.tbservice.config.Parameter;
import com.jalvirex.tbservice.constant.AccesserConstants;

import java.util.ArrayList;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 功能调用类
 */
public class FunctionInvoke {

	private static Logger logger = Logger.getLogger(FunctionInvoke.class);

	/**
	 * 调用配置好的func_no调用
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 * @param funcNo  int 需要调用的功能号
	 * @param paramMap Map 参数信息
	 * @return Result
	 */
	public static Result getResult(HttpServletRequest request, HttpServletResponse response, int funcNo, Map paramMap) {
		// The int becomes the lookup key as text, e.g. 1001 becomes "1001".
		FunctionItem functionConfig = FuncnoConfig.getItem(funcNo + "");
		Result result = null;
		if (functionConfig != null) {
            // 循环功能号入参配置
            ArrayList<Parameter> params = functionConfig.getParameter();
            if (params != null && params.size() > 0) {
                for (Parameter param : params) {
                    String key = param.getName();
                    String value = param.getValue();
                    // Configured values overwrite any same-named entry the caller supplied, and a
                    // null paramMap throws here.
                    paramMap.put(key, value);
                }
                // 注入参数值
				VariableUtil.replaceVariable(request, paramMap);
            }

            String clazz = functionConfig.getClazz();
			// 如果功能号功能实现类是空,默认使用CommonFunction功能处理类
			if (StringHelper.isEmpty(clazz)) {
				clazz = "com.jalvirex.framework.business.function.CommonFunction";
			}
			Object object = ReflectHelper.objectForName(clazz);
			if (object != null && object instanceof Function) {
				Function function = (Function) object;
				// 构造功能号所需参数
				ParamModel paramModel = new ParamModel();
				paramModel.setFuncId(functionConfig.getFuncId());
				paramModel.setType(functionConfig.getType());
				paramModel.setBusNo(functionConfig.getBusNo());
				paramModel.setSqlId(functionConfig.getSqlId());
				// Passes the configured class as is, which may be empty even when the default
				// class was instantiated.
				paramModel.setClazz(functionConfig.getClazz());
				paramModel.setDescription(functionConfig.getDescription());
				// Unlike the other fields, the result type comes from the current request, not
				// from the configuration.
				paramModel.setResultType(RequestHelper.getString(request, AccesserConstants.RESULT_TYPE_FIELDNAME));
                paramModel.setDbConfigId(functionConfig.getDbConfigId());
                paramModel.setBusConfigId(functionConfig.getBusConfigId());
                paramModel.setParamMap(paramMap);
				result = function.execute(request, response, paramModel);
			} else {
				// Result stays null, so the caller receives null without an exception.
				logger.warn("功能实现类[" + clazz + "]在系统中不存在或不是[Function]对象");
			}

		}
		return result;
	}
}
