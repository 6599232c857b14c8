package com.jalvirex.tbservice.constant;

/**
 * 功能号配置及调用方式常量
 */
public class AccesserConstants {
	/** 功能类型：调用总线接口 */
	public static final String FUNCTION_TYPE_BUS = "bus";

	/** 功能类型：执行SQL */
	public static final String FUNCTION_TYPE_SQL = "sql";

	/** 功能号配置文件类型：总线配置 */
	public static final String CONFIG_TYPE_BUS = "bus";

	/** 功能号配置文件类型：工作平台配置 */
	public static final String CONFIG_TYPE_WORKFRAME = "workframe";

	/** 返回结果集类型：分页 */
	public static final String RESULT_TYPE_PAGE = "page";

	/** 请求中返回结果集类型的字段名 */
	public static final String RESULT_TYPE_FIELDNAME = "resultType";

	/** 执行SQL的方式：通过总线接口执行 */
	public static final String EXEC_SQL_MODE_BUS = "bus";
}
