/*
 * Reads a function list in which every direct child of the root carries an id attribute. Each id
 * that converts to a positive int becomes a business-type FunctionItem whose funcId and busNo are
 * both that number.
 */
package com.jalvirex.tbservice.config.impl;

import com.jalvirex.base.util.ConvertHelper;
import com.jalvirex.tbservice.config.BaseReadConfigNo;
import com.jalvirex.tbservice.config.FunctionItem;
import com.jalvirex.tbservice.constant.AccesserConstants;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * 获取business-new配置方式
 * 
 */
public class ReadConfigByBusV2 extends BaseReadConfigNo {
	
	@Override
	@SuppressWarnings("unchecked")
	public List<FunctionItem> readerConfig(String configAddr, String fileName) {
		List<FunctionItem> result = new ArrayList<FunctionItem>();
		// A null document or null root gives an empty list, never null.
		Document document = getDocument(configAddr,fileName);
        if(document != null){
            Element rootElement = document.getRootElement();
            if(rootElement != null){
            	List<Element> funcList = rootElement.elements();
            	if(funcList != null){
            		for(Element funcElement : funcList){
            			String id = funcElement.attributeValue("id", "");
            			int funcId = ConvertHelper.strToInt(id);
            			// Ids that convert to zero or less are skipped. The element's tag name is
            			// not checked, so any child with a positive id counts.
            			if(funcId > 0){
            				FunctionItem item = new FunctionItem();
            				item.setFuncId(funcId);
            				item.setBusNo(funcId);//初始化funcId和busNo
            				item.setType(AccesserConstants.FUNCTION_TYPE_BUS);
            				result.add(item);
            			}
            		}
            	}
            }
        }
		return result;
	}

}
