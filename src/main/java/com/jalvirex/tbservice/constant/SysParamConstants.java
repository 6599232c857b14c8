package com.jalvirex.tbservice.constant;

/**
 * 参数值常量类
 */
public class SysParamConstants {
	/**
	 * 系统函数值的前缀特征符
	 */
	public static final String SYS_PARAM_PREFIX = "$";

	/**
	 * session
	 */
	public static final String SYS_PARAM_SESSION = "session";

	/**
	 * 配置文件中的值
	 */
	public static final String SYS_PARAM_CONFIG = "config";

	/**
	 * 请求参数
	 */
	public static final String SYS_PARAM_REQUEST = "param";

	/**
	 * 服务器IP
	 */
	public static final String SYS_PARAM_IP = "ip";

	/**
	 * 追加的值
	 */
	public static final String SYS_PARAM_APPEND = "append";

	/**
	 * 流水号
	 */
	public static final String SYS_PARAM_SEQ = "seq";

	/**
	 * 当前日期，格式[yyyyMMddHHmmssSSS]</br>
	 * 如20090806121030019
	 */
	public static final String SYS_PARAM_CURRDATE = "currdate";

	/**
	 * 当前日期，格式[yyyyMMdd]</br>
	 * 如20090806
	 */
	public static final String SYS_PARAM_SHORT_CURRDATE = "shortcurrdate";

	/**
	 * 当前日期，格式[yyyy-MM-dd]</br>
	 * 如2009-08-06
	 */
	public static final String SYS_PARAM_LONG_CURRDATE = "longcurrdate";

	/**
	 * 当前日期，格式[yyyy-MM-dd HH:mm:ss]</br>
	 * 如2009-08-06 12:10:30
	 */
	public static final String SYS_PARAM_SQL_CURRDATE = "sqlcurrdate";
}
