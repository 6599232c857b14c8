/*
 * Turns a work-platform XML file into a list of FunctionItem objects. First the root's
 * common-param block is parsed into named parameter groups, keyed by each params id. Then each
 * function child becomes a FunctionItem holding its ids, type, class, sql and config ids, an
 * ordered interceptor set and a filter-interceptor set. It also gets a parameter list built from
 * the groups it references plus its own param entries. Any exception while parsing is logged, and
 * the items built before it are still returned.
 */
package com.jalvirex.tbservice.config.impl;

import com.jalvirex.base.util.ConvertHelper;
import com.jalvirex.base.util.StringHelper;
import com.jalvirex.tbservice.config.BaseReadConfigNo;
import com.jalvirex.tbservice.config.FunctionItem;
import com.jalvirex.tbservice.config.Parameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * 工作平台方式加载配置文件
 * 
 */
public class ReadConfigByWorkFrame extends BaseReadConfigNo {

	private static Logger logger = Logger.getLogger(ReadConfigByWorkFrame.class);
	

	@Override
	public List<FunctionItem> readerConfig(String configAddr, String fileName) {
		// Unlike ReadConfigByBusV2, this returns null, not an empty list, when no document is
		// obtained.
		List<FunctionItem> result = null;
		Document document = getDocument(configAddr,fileName);
        if(document != null){
            Element rootElement = document.getRootElement();
            result = loadModuleConfig(rootElement);
        }
        return result;
	}
	
	/**
	 * 解析xml文件中的function节点
	 * 
	 * @param rootElement
	 */
	@SuppressWarnings("unchecked")
	private static List<FunctionItem> loadModuleConfig(Element rootElement) {
		List<FunctionItem> result = new ArrayList<FunctionItem>();
		
		// An exception anywhere is logged at info level, and the list keeps the functions already
		// added up to that point.
		try {
			if (rootElement != null) {
				Map<String,List<Parameter>> commonParamList = null;
				/**1、读取并解析公共参数信息*/
				Element commonParamElement = rootElement
						.element("common-param");
				// Without a common-param block, commonParamList stays null, and elementToMap then
				// skips all common-param references.
				if(commonParamElement != null){
					/**解析common-param*/
					commonParamList = parseCommonParam(commonParamElement);
				}
				List<Element> moduleElementList = rootElement.elements("function");
				if (moduleElementList != null) {
					for (Element moduleElement : moduleElementList) {
						FunctionItem functionItem = null;
						String name = moduleElement.getName();
						if ("function".equals(name)) {
							// elementToMap returns null for a function without an id, and that
							// entry is left out.
							functionItem = elementToMap(moduleElement,commonParamList);
							if (functionItem != null) {
								result.add(functionItem);
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			logger.info("", ex);
		}
		return result;
	}
	
	/**
	 * 将节点转为FunctionItem
	 * @param funcElement
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private static FunctionItem elementToMap(Element funcElement,Map<String,List<Parameter>> commonParamList){
		String id = funcElement.attributeValue("id","");
		String bizcode = funcElement.attributeValue("bizcode","");
		String type = funcElement.attributeValue("type","");
		String busno = funcElement.attributeValue("busNo","");
		String clazz = funcElement.attributeValue("class","");
		String description = funcElement.attributeValue("description","");
		String sqlId = funcElement.attributeValue("sqlId","");
		String dbConfigId = funcElement.attributeValue("dbConfigId","");
		String busConfigId = funcElement.attributeValue("busConfigId","");
		String isSaveLog = funcElement.attributeValue("isSaveLog","");
		if (StringHelper.isEmpty(id)) {
			return null;
		}
		
		FunctionItem functionItem = new FunctionItem();
		functionItem.setFuncId(ConvertHelper.strToInt(id));
		// bizcode, busConfigId and dbConfigId are set only when non-empty, so an empty attribute
		// leaves whatever value FunctionItem already holds.
		if(StringHelper.isNotEmpty(bizcode)){
			functionItem.setBizcode(bizcode);
		}
		functionItem.setType(type);
		functionItem.setBusNo(ConvertHelper.strToInt(busno));
		functionItem.setClazz(clazz);
		functionItem.setDescription(description);
		functionItem.setSqlId(sqlId);
		functionItem.setIsSaveLog(isSaveLog);
		if(StringHelper.isNotEmpty(busConfigId)){//存在业务组件配置id
			functionItem.setBusConfigId(busConfigId);
		}
		if(StringHelper.isNotEmpty(dbConfigId)){//存在访问组件配置id
			functionItem.setDbConfigId(dbConfigId);
		}
		
		/**处理interceptor-ref*/
		LinkedHashSet<String> interceptorStack = new LinkedHashSet<String>();
		List<Element> interceptorElementList = funcElement.elements("interceptor-ref");
		if(interceptorElementList != null){
			for(Element interceptorElement : interceptorElementList){
				String interceptor = interceptorElement.attributeValue("name","");
				if(StringHelper.isNotEmpty(interceptor)){
					interceptorStack.add(interceptor);
				}
			}
		}
		functionItem.setInterceptorStack(interceptorStack);
		
		/**处理filter-interceptor*/
		Set<String> filterInterceptorSet = null;
		List<Element> filterInterceptorList = funcElement.elements("filter-interceptor");
		if(filterInterceptorList != null){
			filterInterceptorSet = new HashSet<String>();
			for(Element filterInterceptorElement : filterInterceptorList){
				String interceptor = filterInterceptorElement.attributeValue("name","");
				if(StringHelper.isNotEmpty(interceptor)){
					filterInterceptorSet.add(interceptor);
				}
			}
		}
		// The filter set is assigned only when the element list is non-null, even if every name in
		// it was empty.
		if(filterInterceptorSet != null){
			functionItem.setFilterInterceptor(filterInterceptorSet);
		}
		
		// Common-group values go in first and the function's own param entries go in afterwards,
		// so a param with the same name overrides the group value. Example: a group gives
		// timeout=30 and a param gives timeout=60, and the result is timeout=60.
		Map<String, String> paramArr = new HashMap<String, String>();
		/**处理common-param*/
		if(commonParamList != null && commonParamList.size() > 0){
			List<Element> commonParamElementList = funcElement.elements("common-param");
			if(commonParamElementList != null){
				for(Element paramElement : commonParamElementList){
					String paramId = paramElement.attributeValue("id","");
					// A reference to a group id that was not defined is ignored.
					if(commonParamList.containsKey(paramId)){
						List<Parameter> commonParams = commonParamList.get(paramId);
						for(Parameter param : commonParams){
							paramArr.put(param.getName(), param.getValue());
						}
					}
				}
			}
		}
		
		
		/**处理param*/
		List<Element> paramElementList = funcElement.elements("param");
		if(paramElementList != null){
			for(Element paramElement : paramElementList){
				String paramName = paramElement.attributeValue("name","");
				String paramValue = paramElement.attributeValue("value","");
				// Unlike the other loops, an empty name is not skipped here. A repeated name keeps
				// its last value.
				paramArr.put(paramName, paramValue);
			}
		}
		// The list order follows HashMap iteration, not the order of declaration in the XML.
		ArrayList<Parameter> params = new ArrayList<Parameter>();
		if (paramArr != null && paramArr.size() > 0) {
			for (Iterator it = paramArr.entrySet().iterator(); it.hasNext();) { 
				Map.Entry<String, String> entry = (Map.Entry<String, String>)it.next();
				String key = entry.getKey();
				String value = entry.getValue();
				Parameter parameter = new Parameter();
				parameter.setName(key);
				parameter.setValue(value);
				params.add(parameter);
			}
		}
		functionItem.setParameter(params);
		return functionItem;
	}
	/**
	 * 解析公共参数
	 */
	@SuppressWarnings("unchecked")
	public static Map<String,List<Parameter>> parseCommonParam(Element commonParamElement){
		// Returns null only when the element is null; otherwise it returns a map, which may be
		// empty.
		Map<String,List<Parameter>> commonParam = null;
		if(commonParamElement != null){
			commonParam = new HashMap<String, List<Parameter>>();
			List<Element> paramsElementList = commonParamElement.elements("params");
			if(paramsElementList != null){
				for(Element paramsElement : paramsElementList){
					String id = paramsElement.attributeValue("id","");
					// Every child of params becomes a Parameter, whatever its tag name, and
					// children with empty names are kept.
					List<Element> paramElementList = paramsElement.elements();
					// A params block with no id or no children is left out.
					if(StringHelper.isNotEmpty(id) && paramElementList != null
							&& !paramElementList.isEmpty()){
						List<Parameter> params = new ArrayList<Parameter>();
						for(Element paramElement : paramElementList){
							Parameter parameter = new Parameter();
							String paramName = paramElement.attributeValue("name","");
							String paramValue = paramElement.attributeValue("value","");
							parameter.setName(paramName);
							parameter.setValue(paramValue);
							params.add(parameter);
						}
						// A later params block with the same id replaces the earlier one.
						commonParam.put(id, params);
					}
				}
			}
		}
		return commonParam;
	}
	
}
