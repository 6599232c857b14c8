/*
 * Runs a business request either through the bus gateway Client or through a statement defined in
 * MyBatis configuration, and returns the outcome as a gateway Result. The three setters choose the
 * database, the bus connection and the result type before use; all three default to the empty
 * string. getResultBySql resolves the statement first. Then, depending on the configured SQL
 * execution mode, it either forwards the statement to the bus SQL-execution function through
 * getResultByBus or runs it directly over JDBC.
 */
package com.jalvirex.tbservice.service;

import com.jalvirex.base.jdbc.DBPage;
import com.jalvirex.base.mybatis.DBResult;
import com.jalvirex.base.mybatis.MyBatisTemplate;
import com.jalvirex.base.mybatis.model.SqlInfo;
import com.jalvirex.base.util.StringHelper;
import com.jalvirex.gateway.v2.client.Client;
import com.jalvirex.gateway.v2.result.Result;
import com.jalvirex.tbservice.constant.AccesserConstants;
import com.jalvirex.tbservice.constant.BusEnum;
import com.jalvirex.tbservice.constant.ErrorEnum;
import com.jalvirex.tbservice.exception.FrameException;
import com.jalvirex.tbservice.util.Bus2JsonConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FrameService {
	private String dbConfigId = "";
	private String busConfigId = "";
	private String resultType = "";

	public void setDbConfigId(String dbConfigId){
		this.dbConfigId = dbConfigId;
	}
	public void setBusConfigId(String busConfigId){
		this.busConfigId = busConfigId;
	}
	public void setResultType(String resultType){
		this.resultType = resultType;
	}
	
	/**
	 * A new Client is built on every call; an empty id uses the no-arg constructor.
	 */
	private Client getClient(String busConfigId){
		Client client = null;
		if(StringHelper.isNotEmpty(busConfigId)){
			client = new Client(busConfigId);
		}else{
			client = new Client();
		}
		return client;
	}

	public Result getResultByBus(int busNo, Map paramMap) {
		if(busNo == 0){
        	throw new FrameException(ErrorEnum.ERROR_NO_EMPTY_FUNC.getErrorNo(), "未定义调用BUS接口的功能号");
        }
        
        // In page mode, the bus reply is copied into a new Result whose payload is the reply's
        // page instead of its plain result. A null reply becomes a system error.
        if(AccesserConstants.RESULT_TYPE_PAGE.equals(resultType)){
	        Result result = getClient(busConfigId).getResult(busNo, paramMap);
	        Result returnResult = new Result();
	        if(result!=null){
        	returnResult.setErr_no(result.getErr_no());
        	returnResult.setErr_info(result.getErr_info());
        	returnResult.setResult(result.getPage());
	        }else{
	        	returnResult.setErr_no(ErrorEnum.SYS_ERROR_CODE.getErrorNo());
	        	returnResult.setErr_info("系统异常");
	        }
	        return returnResult;
        }else{
        	return getClient(busConfigId).getResult(busNo,paramMap);
        }
	}

	/**
	 * Throws FrameException when sqlId is empty or when the statement cannot be parsed.
	 */
	public Result getResultBySql(String sqlId,Map paramMap){
		if(StringHelper.isEmpty(sqlId)){
        	throw new FrameException(ErrorEnum.EMPTY_SQL_ID.getErrorNo(), "sqlId不能为空");
        }

		Result resultVo=null;
		MyBatisTemplate template = new MyBatisTemplate(dbConfigId); 
		SqlInfo sqlInfo = template.getSqlInfo(sqlId,paramMap);//解析执行的sql语句
		if(sqlInfo==null){
        	throw new FrameException(ErrorEnum.SYS_ERROR_CODE.getErrorNo(), "解析sql配置文件["+sqlId+"]出错");
        }
        
		if(AccesserConstants.EXEC_SQL_MODE_BUS.equals(Bus2JsonConfig.getExecSqlMode())){//通过Bus接口的方式查询
			// These entries are written into the caller's own paramMap, so the caller sees it
			// changed. Example: parameter names [a, b] add paramSize 2, arg0 a and arg1 b, in list
			// order.
			paramMap.put("sql",sqlInfo.getSql());
			paramMap.put("sqlType",sqlInfo.getSqlType());
			paramMap.put("dbConfigId",dbConfigId);
			paramMap.put("resultType",resultType);
			
			List<String> paramList = sqlInfo.getParamNameList();
			if(paramList!=null){
				int index = 0;
				paramMap.put("paramSize",paramList.size());
				for(String paramName:paramList){
					paramMap.put("arg"+index,paramName);
					index++;
				}
			}
			// Goes through getResultByBus, so page mode applies to this path too.
			resultVo=getResultByBus(BusEnum.BUS_SQLEXEC_FUNC.getFuncNo(),paramMap);
		}else{//直接通过JDBC去执行sql
			DBResult dbResult = template.getResult(sqlInfo,paramMap,resultType);
		    if(dbResult==null){
		    	throw new FrameException(ErrorEnum.SYS_ERROR_CODE.getErrorNo(), "系统异常");
		    }
		    int errorNo = dbResult.getErrorNo();
			resultVo = new Result();
			resultVo.setErr_no(errorNo);
			resultVo.setErr_info(dbResult.getErrorInfo());
	
			// The payload is set only on success. SELECT_PAGE gives the DBPage; SELECT_LIST and
			// SELECT_MAP give the list only if it is an ArrayList. Any other statement type
			// returns just the error number and info.
			if (errorNo == 0) {//执行成功
				String sqlType = dbResult.getSqlType();//SELECT_PAGE、SELECT_MAP、SELECT_LIST、EXEC、BATCH、INSERT
				if ("SELECT_PAGE".equals(sqlType)) {//分页的select语句执行结果
					DBPage dbPage = dbResult.getPageData();
					if (dbPage != null) {
						resultVo.setResult(dbPage);
					}
				} else if("SELECT_LIST".equals(sqlType)||"SELECT_MAP".equals(sqlType)){//非分页的select类型语句执行结果
					List dataList = dbResult.getResults();
					if(dataList!=null && dataList instanceof ArrayList){
						resultVo.setResult(dataList);
					}
				}
			}
		}
	    
	    return resultVo;
	}
}
