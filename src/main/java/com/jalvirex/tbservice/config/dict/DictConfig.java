/*
 * Loads dictionary definitions from an XML classpath resource when the class is first initialized
 * and keeps them in one static map that getParameter reads. loadConfig walks the root's children:
 * each dict element goes to elementToItem, and each include element makes loadConfig call itself
 * on the named file. Each file applies its own root nameSpace attribute to its entries. If a file
 * fails, the error is logged, entries already stored stay in the map, and the rest of that file is
 * skipped. A later entry with the same key replaces an earlier one.
 */
package com.jalvirex.tbservice.config.dict;

import com.jalvirex.base.util.ConvertHelper;
import com.jalvirex.base.util.StringHelper;
import com.jalvirex.tbservice.config.Parameter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 系统字典的配置
 * 
 */
public class DictConfig {
	
    private static Logger logger = Logger.getLogger(DictConfig.class);
    private static final String DICT_CONFIG_NAME = "DictConfig.xml";
	/**保存的所有字典的请求参数信息**/
	private static Map<String, DictItem> DICT_PARAMETER_ARRAY = new HashMap<String, DictItem>();
	
	static {
        // This runs during class initialization, so the map is filled before any call to
        // getParameter. loadConfig catches its own errors, so a broken file does not make class
        // loading fail.
        loadConfig(DICT_CONFIG_NAME);
    }
    /**
     * 加载字典的配置信息到内存中，include节点指向的文件递归加载
     */
    @SuppressWarnings("rawtypes")
    private static void loadConfig(String configName){
        // The leading "/" makes the name absolute on the classpath instead of relative to this
        // class's package. try-with-resources closes the stream even when parsing throws.
        try(InputStream is = DictConfig.class.getResourceAsStream("/" + configName)){
            SAXReader reader = new SAXReader();
            // 不解析外部实体
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document document = reader.read(is);
            if(document == null){
                return;
            }
            Element rootElement = document.getRootElement();
            if(rootElement != null){
                // The default is "", so a root without nameSpace gives keys that are just the bare
                // id.
                String nameSpace = rootElement.attributeValue("nameSpace", "");
                List dictElementList = rootElement.elements();
                for(Iterator iter = dictElementList.iterator(); iter.hasNext();){
                	Element dictElement = (Element)iter.next();
                    String name = dictElement.getName();
                    // Only direct children named dict or include are used; any other tag is
                    // ignored.
                    if("dict".equals(name)){
                    	elementToItem(nameSpace,dictElement);
                    }else if("include".equals(name)){
                        String file = dictElement.attributeValue("file");
                        // The included file is resolved the same way, and its entries use that
                        // file's own nameSpace, not the caller's. Its errors are caught inside
                        // this nested call, so the loop here goes on to the next sibling.
                        loadConfig(file);
                    }
                }
            }
        }catch(Exception ex){
            // 加载失败时记录日志并忽略该配置文件
            logger.error("加载字典配置文件[" + configName + "]失败", ex);
        }
    }
    /**
     * 将节点转为字典项并保存到字典Map
     * @param nameSpace
     * @param dictElement
     */
    @SuppressWarnings("rawtypes")
    private static void elementToItem(String nameSpace, Element dictElement){
    	String id, type, funcNo;
    	String labelField,valueField,dsName,description;
    	id = dictElement.attributeValue("id","");
    	// A dict without an id is dropped without a log entry.
    	if(StringHelper.isEmpty(id)){
            return;
		}
    	 
		type = dictElement.attributeValue("type","");
		// A missing or empty type is stored as "0".
		type = StringHelper.isEmpty(type) ? "0" : type;
		funcNo = dictElement.attributeValue("funcNo","");
		labelField = dictElement.attributeValue("labelField","");
		valueField = dictElement.attributeValue("valueField","");
		dsName = dictElement.attributeValue("dsName","");
		description = dictElement.attributeValue("description","");
		List<Dict> dictValueList = new ArrayList<Dict>();
		List<Parameter> parameterList = new ArrayList<Parameter>();
		// Type "1" lists fixed values as item children. Any other type, including the default "0",
		// reads param children instead. Only one of the two lists gets filled; the other stays
		// empty.
		if("1".equals(type)){
			List itemElementList = dictElement.elements("item");
			if(itemElementList != null){
				for(Iterator itemIter = itemElementList.iterator(); itemIter.hasNext();){
					Element itemElement = (Element)itemIter.next();
					String label = itemElement.attributeValue("label","");
					String dictValue = itemElement.attributeValue("value","");
					String extend = itemElement.attributeValue("extend","");
					// Items without a label are skipped, but an empty value is allowed.
					if(StringHelper.isEmpty(label)){
						continue;
					}
					Dict dictObj = new Dict();
					dictObj.setLabel(label);
					dictObj.setValue(dictValue);
					dictObj.setExtend(extend);
					dictValueList.add(dictObj);
				}
			}
		}else{
			List paramElementList = dictElement.elements("param");
			if(paramElementList != null){
				for(Iterator paramIter = paramElementList.iterator(); paramIter.hasNext();){
					Element paramElement = (Element) paramIter.next();
					String paramName = paramElement.attributeValue("name","");
					String paramValue = paramElement.attributeValue("value","");
					if(StringHelper.isEmpty(paramName)){
						continue;
					}
					Parameter parameterObj = new Parameter();
					parameterObj.setName(paramName);
					parameterObj.setValue(paramValue);
					parameterList.add(parameterObj);
				}
			}
		}
		DictItem dictItem = new DictItem();
		dictItem.setNameSpace(nameSpace);
		dictItem.setId(id);
		dictItem.setType(type);
		// funcNo is stored as an int after conversion with ConvertHelper.strToInt.
		dictItem.setFuncNo(ConvertHelper.strToInt(funcNo));
		dictItem.setLabelField(labelField);
		dictItem.setValueField(valueField);
		dictItem.setDsName(dsName);
		dictItem.setDescription(description);
		dictItem.setReqParameter(parameterList);
		dictItem.setDictList(dictValueList);
		String key = "";
		// Example: nameSpace "sys" with id "sex" gives the key "sys.sex"; with no nameSpace the
		// key is "sex". Callers must pass this same full key to getParameter.
		if(StringHelper.isNotEmpty(nameSpace)){
			key = nameSpace + "." + id;
		}else{
			key = id;
		}
		// put replaces any entry with the same key, so the one loaded last wins, following the
		// order of dict and include elements.
		DICT_PARAMETER_ARRAY.put(key, dictItem);
    }
    /**
	 * 获取字典配置项
	 * @param dictId
	 * @return
	 */
	public static DictItem getParameter(String dictId){
		// Returns null for an unknown key; nothing is loaded on demand here.
		if(DICT_PARAMETER_ARRAY.containsKey(dictId)){
			return DICT_PARAMETER_ARRAY.get(dictId);
		}else{
			return null;
		}
	}

    public static void main(String args[]){
    	
    }
}
