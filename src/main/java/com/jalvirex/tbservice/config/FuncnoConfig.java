/*
 * Builds static lookup tables of function-number configuration from BusJsonConfig.xml, once, when
 * the class loads. loadConfig reads the interceptors section into interceptor class names, named
 * stacks and a default stack. It then passes each function element to parseFunctionElement, which
 * collects items from an inline function-list and from a reader chosen by config type. Each item
 * gets default bus and database ids and an interceptor stack, and is stored by function id and by
 * lowercased bizcode. The public getters only read these maps, and nothing in this class changes
 * them after the static initializer.
 */
package com.jalvirex.tbservice.config;

import com.jalvirex.base.util.ConvertHelper;
import com.jalvirex.base.util.StringHelper;
import com.jalvirex.base.util.XMLHelper;
import com.jalvirex.tbservice.constant.AccesserConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

public class FuncnoConfig {
		
	private static Logger    logger         = Logger.getLogger(FuncnoConfig.class);
	private static String CONFIG_FILE_NAME = "BusJsonConfig.xml";

	private static String INTERCEPTOR_NODENAME         = "interceptor";
	private static String INTERCEPTOR_STACK_NODENAME   = "interceptor-stack";
	private static String DEFAULT_INTERCEPTOR_REF_NODENAME = "default-interceptor-ref";
	
	/**
	 * Keyed by the function id as a decimal string, so "100" and 100 find the same item through
	 * the two getItem overloads.
	 */
	private static Map<String, FunctionItem> FUNCTION_MAP          = new HashMap<String, FunctionItem>();
	/**
	 * Lowercased bizcode to function id; the first id seen for a bizcode is kept.
	 */
	private static Map<String, Integer> BIZCODE_FUNCNO_MAP = new HashMap<String, Integer>();

	private static Map<String, String> INTERCEPTOR_INFO = new HashMap<String, String>();
	/**
	 * Stack name to interceptor names in the order of their interceptor-ref elements.
	 */
	private static Map<String, HashSet<String>> INTERCEPTOR_STACK = new HashMap<String, HashSet<String>>();
	private static String DEFAULT_INTERCEPTOR_STACK = "";

	static {
		loadConfig();
	}

	private static void loadConfig() {
		try {
			Document document = XMLHelper
					.getDocument(FuncnoConfig.class, CONFIG_FILE_NAME);
			if (document == null) {
				logger.error("未找到配置文件[" + CONFIG_FILE_NAME + "]");
				return;
			}
			
			Element rootElement = document.getRootElement();
			// Interceptors are parsed before functions, but functions keep only the stack name, so
			// the order matters only for the stack tables being ready for callers.
			Element interceptorsElement = rootElement.element("interceptors");
			if (interceptorsElement != null) {
				parseInterceptorsElement(interceptorsElement);
			}
			
			Element funcsElement = rootElement.element("functions");
			if (funcsElement != null) {
				List<Element> funcElementList = funcsElement
						.elements("function");
				if (funcElementList != null) {
					for (Element funcElement : funcElementList) {
						parseFunctionElement(funcElement);
					}
				}
			}
		} catch (Exception ex) {
			// Any exception ends loading at that point; entries already stored stay in the maps.
			logger.info("", ex);
		}
	}

	private static void parseInterceptorsElement(Element interceptorsElement) {
		List<Element> interceptorElementList = interceptorsElement.elements();
		if (interceptorElementList != null) {
			for (Element interceptorElement : interceptorElementList) {
				String name = interceptorElement.getName();
				if (INTERCEPTOR_NODENAME.equals(name)) {
					String interceptorName = interceptorElement.attributeValue("name", "");
					String interceptorClazz = interceptorElement.attributeValue("class", "");
					if (StringHelper.isNotEmpty(interceptorName) && StringHelper.isNotEmpty(interceptorClazz)) {
						INTERCEPTOR_INFO.put(interceptorName, interceptorClazz);
					}
				} else if (INTERCEPTOR_STACK_NODENAME.equals(name)) {
					String stackName = interceptorElement.attributeValue("name", "");
					List<Element> refElementList = interceptorElement.elements("interceptor-ref");
					// LinkedHashSet keeps ref order and drops repeated names.
					HashSet<String> refInterceptorList = new LinkedHashSet<String>();
					for (Element refElement : refElementList) {
						String refName = refElement.attributeValue("name", "");
						if (StringHelper.isNotEmpty(refName)) {
							refInterceptorList.add(refName);
						}
					}
					// A stack with no name is stored under the empty string, and a later stack
					// with the same name replaces the earlier one.
					INTERCEPTOR_STACK.put(stackName, refInterceptorList);
				} else if (DEFAULT_INTERCEPTOR_REF_NODENAME.equals(name)) {
					String defaultInterceptorStackName = interceptorElement.attributeValue("name", "");
					if (StringHelper.isNotEmpty(defaultInterceptorStackName)) {
						// When several default refs appear, the last non-empty name wins.
						DEFAULT_INTERCEPTOR_STACK = defaultInterceptorStackName;
					}
				}
			}
		}
	}
	
	private static void parseFunctionElement(Element funcElement) {
		Element configTypeElement = funcElement.element("config-type");
		String configType = "";
		if (configTypeElement != null) {
			configType = configTypeElement.getTextTrim();
		}
		// A missing or blank config-type falls back to the bus reader type.
		if (StringHelper.isEmpty(configType)) {
			configType = AccesserConstants.CONFIG_TYPE_BUS;
		}
		Element configAddrElement = funcElement.element("config-addr");
		String configAddr = "";
		if (configAddrElement != null) {
			configAddr = configAddrElement.getTextTrim();
		}
		Element configNameElement = funcElement.element("config-name");
		String configName = "";
		if (configNameElement != null) {
			configName = configNameElement.getTextTrim();
		}
		// bus-config-id takes precedence; buskey is read only when it is absent.
		Element buskeyElement = funcElement.element("bus-config-id");
		if (buskeyElement == null) {
			buskeyElement = funcElement.element("buskey");
		}
		String buskey = "";
		if (buskeyElement != null) {
			buskey = buskeyElement.getTextTrim();
		}
		Element dbkeyElement = funcElement.element("db-config-id");
		String dbkey = "";
		if (dbkeyElement != null) {
			dbkey = dbkeyElement.getTextTrim();
		}
		Element interceptorElement = funcElement.element("interceptor-ref");
		String interceptorStackName = "";
		Set<String> filterFunctionSet = null;
		if (interceptorElement != null) {
			interceptorStackName = interceptorElement.attributeValue("name", "");
			Element passFunctionElement = interceptorElement.element("filter-function");
			filterFunctionSet = getFilterFunctionSet(passFunctionElement);
		}
		// Keeps the contains check below working when no filter-function is given.
		if (filterFunctionSet == null) {
			filterFunctionSet = new HashSet<String>();
		}
		List<FunctionItem> functionList = null;
		Element functionListElement = funcElement.element("function-list");
		if (functionListElement != null) {
			functionList = parseFunctionListElement(functionListElement);
		}
		if (functionList == null) {
			functionList = new ArrayList<FunctionItem>();
		}
		IReadConfigNo iReadConfigNo = ReadConfigFactory.getInstance(configType);
		if (iReadConfigNo != null) {
			// configName may list several files separated by "|", for example "a.xml|b.xml", and
			// each file's items are appended to the inline list.
			String[] configArr = StringHelper.split(configName, "|");
			for(int i=0;i<configArr.length;i++) {
				List<FunctionItem> funcList   = iReadConfigNo.readerConfig(configAddr, configArr[i]);
				if (funcList != null) {
					functionList.addAll(funcList);
				}
			}
		}
		
		if(functionList != null){
			for (FunctionItem functionItem : functionList){
				String key = functionItem.getFuncId()+"";

				// An id already stored from an earlier function element keeps that earlier item;
				// this element only fills its blank ids and adds its own stack, so the same id
				// under two elements can collect two stack names.
				if(FUNCTION_MAP.containsKey(key)) {
					functionItem = FUNCTION_MAP.get(key);
				}
				
				if (StringHelper.isEmpty(functionItem.getBusConfigId())) {
					functionItem.setBusConfigId(buskey);
				}

				if (StringHelper.isEmpty(functionItem.getDbConfigId()))
				{
					functionItem.setDbConfigId(dbkey);
				}
				// Ids listed in filter-function, compared as strings like "100", are left without
				// this element's stack.
				if (StringHelper.isNotEmpty(interceptorStackName) && !filterFunctionSet.contains(key)) {
					LinkedHashSet<String> interceptorStack = functionItem.getInterceptorStack();
					if (interceptorStack == null) {
						interceptorStack = new LinkedHashSet<String>();
					}
					interceptorStack.add(interceptorStackName);
					functionItem.setInterceptorStack(interceptorStack);
				}
	
				String bizcode = functionItem.getBizcode();
				if (StringHelper.isNotEmpty(bizcode)) {
					if (BIZCODE_FUNCNO_MAP.containsKey(bizcode.toLowerCase())) {
						int tempFuncId = BIZCODE_FUNCNO_MAP.get(bizcode.toLowerCase());
						// A bizcode reused by another id is logged but keeps its first id; the
						// later item is still stored under its own function id.
						if (tempFuncId != functionItem.getFuncId()) {
							logger.warn("配置文件参数[bizcode="+bizcode+"]重复定义，请检查!");
						}
					} else {
						BIZCODE_FUNCNO_MAP.put(bizcode.toLowerCase(),functionItem.getFuncId());
					}
				}
				FUNCTION_MAP.put(key,functionItem);
			}
		}
	}

	public static FunctionItem getItem(int funcNo) {
		return getItem(funcNo+"");
	}

	public static FunctionItem getItem(String funcNo) {
		return FUNCTION_MAP.get(funcNo);
	}
	
	public static String getDefaultInterceptorStack() {
		if (StringHelper.isNotEmpty(DEFAULT_INTERCEPTOR_STACK)) {
			return DEFAULT_INTERCEPTOR_STACK;
		}
		return "";
	}

	public static HashSet<String> getInterceptorStack(String stackName) {
		if (INTERCEPTOR_STACK.containsKey(stackName)) {
			return INTERCEPTOR_STACK.get(stackName);
		}
		return null;
	}

	public static String getInterceptorClazz(String name) {
		if (INTERCEPTOR_INFO.containsKey(name)) {
			return INTERCEPTOR_INFO.get(name);
		}
		return "";
	}


	public static boolean isExists(int funcNo) {
		return isExists(funcNo+"");
	}
	
	public static boolean isExists(String funcNo) {
		return FUNCTION_MAP.containsKey(funcNo);
	}

	/**
	 * Returns 0 for an unknown bizcode; bizcode must not be null because it is lowercased first.
	 */
	public static int getFuncNoByBizcode(String bizcode) {
		if (BIZCODE_FUNCNO_MAP.containsKey(bizcode.toLowerCase())) {
			return BIZCODE_FUNCNO_MAP.get(bizcode.toLowerCase());
		}
		return 0;
	}
	
	/**
	 * Splits the trimmed text on "|" into raw id strings; returns null when there is no element
	 * and an empty set when its text is blank.
	 */
	private static Set<String> getFilterFunctionSet(Element passFunctionElement) {
		Set<String> filterFunctionSet = null;
		if (passFunctionElement != null) {
			filterFunctionSet = new HashSet<String>();
			String passFunction = passFunctionElement.getTextTrim();
			if (StringHelper.isNotEmpty(passFunction)) {
				String[] passFunctionArr = StringHelper.split(passFunction, "|");
				for (int i=0;i<passFunctionArr.length;i++) {
					filterFunctionSet.add(passFunctionArr[i]);
				}
			}
		}
		return filterFunctionSet;
	}

	/**
	 * Turns "100|abc|200" into bus-type items for ids 100 and 200, with busNo equal to funcId; any
	 * part that converts to zero or less is skipped.
	 */
	private static List<FunctionItem> parseFunctionListElement(Element functionListElement) {
		List<FunctionItem> funcnoArr = null;
		if (functionListElement != null) {
			funcnoArr = new ArrayList<FunctionItem>();
			String functionList = functionListElement.getTextTrim();
			if (StringHelper.isNotEmpty(functionList)) {
				String[] functionArr = StringHelper.split(functionList, "|");
				for (int i=0;i<functionArr.length;i++) {
					int funcId = ConvertHelper.strToInt(functionArr[i]);
					if (funcId > 0) {
						FunctionItem item = new FunctionItem();
						item.setFuncId(funcId);
						item.setBusNo(funcId);
						item.setType(AccesserConstants.FUNCTION_TYPE_BUS);
						funcnoArr.add(item);
					}
				}
			}
		}
		return funcnoArr;
	}
}
