/*
 * Builds a list of label/value rows for the dictionary named by the request parameter "dictId".
 * Type "1" takes the pairs straight from the dictionary's configured items. Any other type calls
 * the configured function number through FunctionInvoke and copies two configured fields from each
 * returned row. Missing configuration raises a FrameException with a fixed code, which the
 * inherited execute turns into an error Result.
 */
package com.jalvirex.framework.business.function;

import com.jalvirex.base.jdbc.DBPage;
import com.jalvirex.base.jdbc.DataRow;
import com.jalvirex.base.util.StringHelper;
import com.jalvirex.gateway.v2.result.Result;
import com.jalvirex.tbservice.config.FuncnoConfig;
import com.jalvirex.tbservice.config.FunctionItem;
import com.jalvirex.tbservice.config.Parameter;
import com.jalvirex.tbservice.config.dict.Dict;
import com.jalvirex.tbservice.config.dict.DictConfig;
import com.jalvirex.tbservice.config.dict.DictItem;
import com.jalvirex.tbservice.exception.FrameException;
import com.jalvirex.tbservice.util.FunctionInvoke;
import com.jalvirex.tbservice.util.VariableUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class QeuryDictFunction extends BaseFunction {

    @Override
    public Result execute() throws FrameException, Exception {

        String dictId = getStrParameter("dictId");

        if (StringHelper.isEmpty(dictId)) {
            throw new FrameException(-90010001, "数据字典ID不能为空");
        }

        DictItem dictItem = DictConfig.getParameter(dictId);
        if (dictItem == null) {
            throw new FrameException(-90010002, "数据字典ID[" + dictId + "]在DictConfig.xml中未配置");
        }
        
        String type = dictItem.getType();
        //type为1时使用本地配置的字典项
        List resultList = null;
        // Only the exact string "1" selects local items; any other value, null included, goes to
        // the function-number path.
        if("1".equals(type)){
        	ArrayList<Dict> dictList = dictItem.getDictList();
        	// A null item list leaves resultList null, so the returned Result has no result set.
        	if(dictList != null) {
        		resultList = new ArrayList<DataRow>();
        		for (Dict dict : dictList) {
        			DataRow dictData = new DataRow();
                    dictData.set("label", dict.getLabel());
                    dictData.set("value", dict.getValue());
                    resultList.add(dictData);
        		}
        	}
        } else {
        	//通过业务功能号查询
        	int funcNo = dictItem.getFuncNo();
            // A function number of 0 is treated as not configured.
            if (funcNo == 0) {
                throw new FrameException(-90010003, "数据字典ID[" + dictId + "]在DictConfig.xml中未配置业务功能号");
            }
            
            // 查询业务功能号配置是否存在
            FunctionItem functionConfig = FuncnoConfig.getItem(funcNo + "");
            if (functionConfig == null) {
                throw new FrameException(-90010004, "数据字典ID[" + dictId + "]的业务功能号[" + funcNo + "]不存在");
            }
            
            String dsName = dictItem.getDsName();
            String labelField = dictItem.getLabelField();
            String valueField = dictItem.getValueField();
    		
    		if (StringHelper.isEmpty(labelField) || StringHelper.isEmpty(valueField)) {
    			throw new FrameException(-90010005, "数据字典ID[" + dictId + "]未配置字典key和value对应的字段");
    		}
    		
    		Map paramMap = new HashMap();
    		
    		// 配置入参
            ArrayList<Parameter> paramList = dictItem.getReqParameter();
    		
    		// Parameters are layered in order: configured values first, then variable replacement,
    		// then the request's own parameters, which overwrite on a clash. If the config sets
    		// status=1 and the request sends status=2, the call gets status=2.
    		paramsToMap(paramMap, paramList);
    		
    		// 设置变量
    		VariableUtil.replaceVariable(getRequest(), paramMap);
    		// 合入当前请求传入的参数
    		paramMap.putAll(getParamMap());
    		
    		Result result = FunctionInvoke.getResult(getRequest(),
                    getResponse(), funcNo, paramMap);
    		
    		if (result != null) {
    			
                List dataList = null;
                if (StringHelper.isNotEmpty(dsName)) {
                    // A configured dataset name picks that named list; otherwise the default list
                    // is used.
                    dataList = result.getList(dsName);
                } else {
                    dataList = result.getList();
                }
                
                if (dataList != null && dataList.size() > 0) {
                    Object obj = dataList.get(0);
                    // Only the first element is checked: if it is a DBPage, that page's data
                    // replaces the whole list.
                    if (obj instanceof DBPage) {
                        dataList = ((DBPage) obj).getData();
                    }
                    
                    // Set to a new list once any data exists, so a result whose rows all have
                    // empty labels still yields an empty list, not null.
                    resultList = new ArrayList<DataRow>();
                    Iterator iter = dataList.iterator();
                    while (iter.hasNext()) {
                    	// Each element is cast to DataRow; any other type throws
                    	// ClassCastException, which the inherited execute reports as a system
                    	// error.
                    	DataRow busData = (DataRow) iter.next();
                        // Configured field names are lowercased before lookup, so a label field
                        // "DeptName" reads the key "deptname".
                        String label = busData.getString(labelField.toLowerCase());
                        String value = busData.getString(valueField.toLowerCase());
                        // Rows with an empty label are skipped, while an empty value is kept.
                        if (StringHelper.isEmpty(label)){
                        	continue;
                        }
                        
                        DataRow dictData = new DataRow();
                        dictData.set("label", label);
                        dictData.set("value", value);
                        
                        resultList.add(dictData);
                    }
                }
            }
        }
        

		Result dictResult = new Result();
		// resultList stays null only when no rows were built, and then no result list is set.
		if (resultList != null) {
			dictResult.setResult(resultList);
		}
		return dictResult;
    }
    
    /**
     * 把配置的入参放入参数Map
     * 
     * @param paramMap Map 参数Map
     * @param paramList ArrayList 配置的入参
     */
    private void paramsToMap(Map paramMap, ArrayList<Parameter> paramList){
		
		Iterator iter = paramList.iterator();
		while (iter.hasNext()) {
			Parameter param = (Parameter) iter.next();
			String key = param.getName();
			// The configured value is trimmed, so each Parameter must have a non-null value.
			String value = param.getValue().trim();
			// 已存在的键遇到空值时不覆盖
			if (paramMap.containsKey(key) && !StringHelper.isNotEmpty(value)) {
				continue;
			}
			paramMap.put(param.getName(), value);
		}
	}

}
