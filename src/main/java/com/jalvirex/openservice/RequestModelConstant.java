package com.jalvirex.openservice;

/**
 * 参数常量
 */
public class RequestModelConstant {
	/**
	 * 商户合作id
	 */
	public static final String MERCHANT_ID = "merchant_id";
	/**
	 * 客户IP
	 */
	public static final String CUSTOMER_IP = "customer_ip";
	/**
	 * 时间戳
	 */
	public static final String TIMESTAMP = "timestamp";
	/**
	 * 请求id
	 */
	public static final String REQUEST_ID = "request_id";
	/**
	 * 业务参数
	 */
	public static final String BUSINESS_DATA = "data";
	/**
	 * 加密方式
	 */
	public static final String ENCRYPT_MODE = "encry_mode";
	/**
	 * 字符集
	 */
	public static final String CHARSET = "charset";
	/**
	 * 格式
	 */
	public static final String FORMAT = "format";
	/**
	 * 功能号
	 */
	public static final String BUSINESS_CODE = "bizcode";
	/**
	 * 版本号
	 */
	public static final String VERSION = "version";
	/**
	 * 签名类型
	 */
	public static final String SIGN_TYPE = "sign_type";
	/**
	 * 签名数据
	 */
	public static final String SIGN = "sign";
}
