/*
 * Named error conditions paired with fixed integer codes. Each code is read through getErrorNo()
 * and placed into an exception or a Result's err_no. SUCCESS_CODE is the only non-negative value.
 * For example, EMPTY_FUNCNO gives -10004, which BaseActionInvocation raises when no function
 * number can be found in the parameters.
 */
package com.jalvirex.tbservice.constant;

public enum ErrorEnum {
	SUCCESS_CODE(0),		 
	/* 系统错误 */
	SYS_ERROR_CODE(-10000),
	/* 终端异常退出 */
	ONLINE_ERROR_CODE(-10001),
	/* 业务调用错误 */
	BUS_INVOKE_ERROR_CODE(-10002),
	/* 帐号黑名单错误 */
	ACCOUNT_BLACKLIST_CODE(-10003),	
	
	/* 功能号为空 errorFuncNo */
	EMPTY_FUNCNO(-10004),
	/* 票据验证错误 */
	TICKET_ERROR(-10005),	
	/*功能号不存在*/
	NO_EXISTS_FUNCNO_ERROR(-10006),	
	/*请求(Request)为空*/
	EMPTY_REQUEST(-10007),	
	/*响应(Response)为空*/
	EMPTY_RESPONSE(-10008),	
	/*请求参数为空*/
	EMPTY_PARAMETER(-10009),
	/*重复调用*/
	RERUN_EXEC_ERROR(-10010),	
	/*最大访问超时*/
	MAX_VISIT_ERROR(-10011),	
	/*空的认证密钥*/
	EMPTY_CLIENT_KEY(-10012),	
	/*过期的认证密钥*/
	PAST_DUE_CLIENT_KEY(-10013),
	/*不可用的认证密钥*/
	INVALID_CLIENT_KEY(-10013),	
	
	/*不存在的业务编码*/
	NOT_EXISTS_BIZCODE(-10014),	

	
	/* 系统商户编号为空 */
	OS_SYSTEM_MERCHANTID_EMPTY(-10100),
	/* 系统商户编号不存在 */
	OS_SYSTEM_MERCHANTID_NOT_EXISTS(-10101),
	/* 接口查询的业务编码不存在 */
	OS_BUSINESS_CODE_NOT_EXISTS(-10102),
	/* 字符集不支持 */
	OS_NOT_SUPPORT_CHARSET_MODE(-10103),
	/* 数据格式不支持 */
	OS_NOT_SUPPORT_DATA_FORMAT(-10104),
	/* 公钥加密方式不支持 */
	OS_NOT_SUPPORT_ENCRYPT_MODE(-10105),
	/* 验签失败 */
	OS_SIGN_VERIFY_FAIL(-10106),
	/* 验签参数为空 */
	OS_SIGN_PARAM_EMPTY(-10107),
	/*时间戳不存在*/
	OS_TIMESTAMP_NOT_EXISTS(-10108),
	/*时间戳格式不正确(yyyyMMddHHmmss)*/
	OS_TIMESTAMP_FAIL(-10109),
	/*时间戳时间不正确,和接口调用时间相差30分钟以上*/
	OS_TIMESTAMP_TIMEFAIL(-10110),
	/* 商户登入回调地址没有配置 */
	OS_MERCHANT_LOGIN_CALLBACK_URL_NOT_CONFIG(-10111),
	/* 商户登入token失败 */
	OS_TOKEN_FAIL(-10112),
	/* 商户登入开始日期无效 */
	OS_BEGINDATE_ERROR(-10113),
	/* 商户登入结束日期无效 */
	OS_ENDDATE_ERROR(-10114),
	/* 商户状态无效 */
	OS_STATE_ERROR(-10115),
	/* 没有商户接口调用权限 */
	OS_NORIGHTS_FUNCNO(-10116),
	/*商户接口暂不可用*/
	OS_NOT_AVAILABLE_NOW(-10199),
	
	/**
	 * Returned by SecurityInterceptor, with a not-logged-in message, when its login check fails.
	 * It sits outside the -10000 and -10100 groups above.
	 */
	NO_LOGIN_CODE(-9999),

	ERROR_NO_EMPTY_FUNC(-1002),
	EMPTY_SQL_ID(-1003),
	ERROR_NO_EMPTY_FUNCTION_TYPE(-1012);

	public int getErrorNo() {
		return errorNo;
	}

	/**
	 * Set once by the constructor and never changed afterwards, since there is no setter, so each
	 * constant's code is fixed.
	 */
	private int errorNo = 0;

	private ErrorEnum(int errorNo) {
		this.errorNo = errorNo;
	}
}
