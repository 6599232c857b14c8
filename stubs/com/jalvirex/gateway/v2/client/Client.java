// Stand-in for the maker's library, which no registry serves (see README.md).
package com.jalvirex.gateway.v2.client;

import com.jalvirex.base.jdbc.DataRow;
import com.jalvirex.gateway.v2.result.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the maker's gateway client. 后端总线服务器在此无法获得，
 * 这里不连接任何服务器：返回err_no为0、只有一行的结果，该行由调用本身构成
 * （paramMap的全部参数，加上bus_no和bus_config_id）。
 */
public class Client {

	private String busConfigId;

	public Client() {
		this("");
	}

	public Client(String busConfigId) {
		this.busConfigId = busConfigId;
	}

	/**
	 * 调用总线功能号
	 */
	public Result getResult(int busNo, Map paramMap) {
		DataRow row = new DataRow();
		row.putAll(paramMap);
		row.set("bus_no", busNo);
		row.set("bus_config_id", busConfigId);
		List list = new ArrayList();
		list.add(row);
		Result result = new Result();
		result.setResult(list);
		return result;
	}
}
