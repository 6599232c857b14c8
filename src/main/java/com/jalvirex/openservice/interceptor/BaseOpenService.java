/*
 * Provides the steps a subclass chains together to validate an open-service call. It resolves and
 * checks the merchant, reads the function number, and fills defaults for request id, timestamp,
 * client IP and version. Business data goes through decryption or Base64 decoding and then JSON
 * deserialization, after the checkout methods have parsed the charset, format and encryption
 * modes. The signature is verified over every request parameter except sign, using the merchant's
 * sign key. Unsupported or missing values raise BusinessException with an error code.
 */
package com.jalvirex.openservice.interceptor;

import com.jalvirex.base.exception.BusinessException;
import com.jalvirex.base.util.Base64Helper;
import com.jalvirex.base.util.DateHelper;
import com.jalvirex.base.util.IPHelper;
import com.jalvirex.base.util.StringHelper;
import com.jalvirex.openservice.RequestModelConstant;
import com.jalvirex.openservice.merchant.Merchant;
import com.jalvirex.openservice.merchant.MerchantService;
import com.jalvirex.openservice.service.EncryptService;
import com.jalvirex.openservice.service.SerializeService;
import com.jalvirex.openservice.service.SignService;
import com.jalvirex.tbservice.constant.ErrorEnum;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public abstract class BaseOpenService {
	
	private static Logger logger = Logger.getLogger(BaseOpenService.class);
	
	protected Merchant merchant = null;
	
	/**
	 * One MerchantService per instance, used by checkoutMerchant to look merchants up by id.
	 */
	protected MerchantService merchantService = new MerchantService();
	
	protected Map<String, String> businessParameter = null;
	
	protected Map<String,String> serviceParameter = null;
	
	/**
	 * Charset modes from checkoutEncodeMode; they choose the charset name passed to Base64Helper
	 * in debase64Data.
	 */
	protected enum EncodeMode {
		GBK, UTF8;
	}
	
	/**
	 * XML passes checkoutFormatMode, but deserialize rejects it as not yet available.
	 */
	protected enum FormatMode {
		JSON, XML;
	}
	
	/**
	 * RSA passes checkoutEncryptMode, but decryptData rejects it; NONE skips decryption.
	 */
	protected enum EncryptMode {
		NONE, RSA, AES, DES;
	}
	
	/**
	 * RSA can be selected, but checkSign rejects it as not yet available.
	 */
	protected enum SignMode {
		MD5, RSA;
	}
	
	
	
	/**
	 * 
	 * <p>Title: getOrDefaultRequestId</p>
	 * <p>Description: 获取或生成请求ID</p>
	 *@param request
	 *@return
	 */
	protected String getOrDefaultRequestId(HttpServletRequest request) {
		String requestId = request.getParameter(RequestModelConstant.REQUEST_ID);
		// A missing request_id becomes merchant_id, a dot and a random UUID, e.g. "M01." followed
		// by the UUID. If merchant_id is also absent, the prefix is the text "null".
		if (StringHelper.isEmpty(requestId)) {
			String merchantId = request.getParameter(RequestModelConstant.MERCHANT_ID);
			requestId = merchantId + "." + UUID.randomUUID();
		}
		return requestId;
	}

	/**
	 * 
	 * <p>Title: checkoutMerchant</p>
	 * <p>Description: 获取商户</p>
	 *@param request
	 *@return
	 */
	protected Merchant checkoutMerchant(HttpServletRequest request) {
		String merchantId = request.getParameter(RequestModelConstant.MERCHANT_ID);
		// Missing and unknown merchant ids both raise the same not-exists error, so a returned
		// merchant is never null.
		if (StringHelper.isEmpty(merchantId)) {
			throw new BusinessException(ErrorEnum.OS_SYSTEM_MERCHANTID_NOT_EXISTS.getErrorNo());
		} else {
			Merchant merchant = merchantService.getMerchantById(merchantId);
			if (merchant == null) {
				throw new BusinessException(ErrorEnum.OS_SYSTEM_MERCHANTID_NOT_EXISTS.getErrorNo());
			}
			return merchant;
		}
	}

	
	/**
	 * 
	 * <p>Title: checkoutFunctionNo</p>
	 * <p>Description: 获取功能号</p>
	 *@param request
	 *@return
	 */
	protected String checkoutFunctionNo(HttpServletRequest request) {
		String functionNo = request.getParameter(RequestModelConstant.BUSINESS_CODE);
		if (StringHelper.isEmpty(functionNo))
			throw new BusinessException(ErrorEnum.OS_BUSINESS_CODE_NOT_EXISTS.getErrorNo());
		return functionNo;
	}
	
	/**
	 * 
	 * <p>Title: getOrDefaultTimestamp</p>
	 * <p>Description: 获取或生成时间戳</p>
	 *@param request
	 *@return
	 */
	protected String getOrDefaultTimestamp(HttpServletRequest request) {
		String timestamp = request.getParameter(RequestModelConstant.TIMESTAMP);
		if (StringHelper.isEmpty(timestamp)) {
			// The default is the current time in epoch milliseconds, as a decimal string.
			timestamp = Long.toString(System.currentTimeMillis());
		}
		return timestamp;
	}
	

	
	/**
	 * 
	 * <p>Title: getOrDefaultCustomerIp</p>
	 * <p>Description: 获取或 customer_ip</p>
	 *@param request
	 *@return
	 */
	protected String getOrDefaultCustomerIp(HttpServletRequest request) {
		String customerIp = request.getParameter(RequestModelConstant.CUSTOMER_IP);
		if(StringHelper.isEmpty(customerIp)) {
			String ip = IPHelper.getIpAddr(request);
			customerIp = (ip.equals("0:0:0:0:0:0:0:1")? "127.0.0.1":ip);
		}
		return customerIp;
	}
	
	/**
	 * 
	 * <p>Title: getOrDefaultServiceVersion</p>
	 * <p>Description: 获取或service version</p>
	 *@param request
	 *@return
	 */
	protected String getOrDefaultServiceVersion(HttpServletRequest request) {
		String serviceVersion = request.getParameter(RequestModelConstant.VERSION);
		return StringHelper.isEmpty(serviceVersion)? "1.0" : serviceVersion;
	}
	
	/**
	 * 
	 * <p>Title: getBusinessData</p>
	 * <p>Description: 获取参数中的业务数据</p>
	 *@param request
	 *@return
	 */
	protected String getBusinessData(HttpServletRequest request) {
		String businessData = request.getParameter(RequestModelConstant.BUSINESS_DATA);
		if (businessData != null) {
			try {
				// The value is URL-decoded once more on top of the container's own decoding, and
				// URLDecoder turns any '+' into a space.
				businessData = URLDecoder.decode(businessData, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				logger.error("", e);
			}
			// Restores '+' characters that decoding turned into spaces, e.g. "ab c=" becomes
			// "ab+c="; genuine spaces are changed too.
			businessData = businessData.replaceAll(" ", "+");
		}
		// An absent parameter becomes an empty string, which the filter treats as no business
		// data.
		return (null == businessData) ? "" : businessData;
	}
	/**
	 * 
	 * <p>Title: checkoutEncodeMode</p>
	 * <p>Description: 获取 charset</p>
	 *@param request
	 *@return
	 */
	protected EncodeMode checkoutEncodeMode(HttpServletRequest request) {
		String encodeMode = request.getParameter(RequestModelConstant.CHARSET);
		if (StringHelper.isEmpty(encodeMode)) {
			// An empty charset defaults to UTF8; only GBK, UTF-8 and UTF8, in any case, are
			// accepted.
			return EncodeMode.UTF8;
		} else if ("GBK".equalsIgnoreCase(encodeMode)) {
			return EncodeMode.GBK;
		} else if ("UTF-8".equalsIgnoreCase(encodeMode) || "UTF8".equalsIgnoreCase(encodeMode)) {
			return EncodeMode.UTF8;
		} else {
			throw new BusinessException(ErrorEnum.OS_NOT_SUPPORT_CHARSET_MODE.getErrorNo());
		}	
	}
	
	/**
	 * 
	 * <p>Title: checkoutFormatMode</p>
	 * <p>Description: 获取数据格式</p>
	 *@param request
	 *@return
	 */
	protected FormatMode checkoutFormatMode(HttpServletRequest request) {
		String formatMode = request.getParameter(RequestModelConstant.FORMAT);
		if (StringHelper.isEmpty(formatMode)) {
			// An empty format means JSON, and unknown names raise OS_NOT_SUPPORT_DATA_FORMAT.
			return FormatMode.JSON;
		} else if ("json".equalsIgnoreCase(formatMode)) {
			return FormatMode.JSON;
		} else if ("xml".equalsIgnoreCase(formatMode)) {
			return FormatMode.XML;
		} else {
			throw new BusinessException(ErrorEnum.OS_NOT_SUPPORT_DATA_FORMAT.getErrorNo());
		}	
	}
	/**
	 * 
	 * <p>Title: checkoutEncryptMode</p>
	 * <p>Description: 获取加密方式</p>
	 *@param request
	 *@return
	 */
	protected EncryptMode checkoutEncryptMode(HttpServletRequest request) {
		String encryptMode = request.getParameter(RequestModelConstant.ENCRYPT_MODE);
		// Empty or NONE means the data is only Base64-encoded; unknown names raise
		// OS_NOT_SUPPORT_ENCRYPT_MODE.
		if (StringHelper.isEmpty(encryptMode) || "NONE".equalsIgnoreCase(encryptMode)) {
			return EncryptMode.NONE;
		} else if ("rsa".equalsIgnoreCase(encryptMode)) {
			return EncryptMode.RSA;
		} else if ("aes".equalsIgnoreCase(encryptMode)) {
			return EncryptMode.AES;
		} else if ("des".equalsIgnoreCase(encryptMode)) {
			return EncryptMode.DES;
		} else {
			throw new BusinessException(ErrorEnum.OS_NOT_SUPPORT_ENCRYPT_MODE.getErrorNo());
		}	
	}
	
	/**
	 * 
	 * <p>Title: readBusinessParameter</p>
	 * <p>Description: 读取业务参数</p>
	 *@param mer
	 *@param data
	 *@param encryptMode
	 *@param encodeMode
	 *@param formatMode
	 *@return
	 *@throws Exception
	 */
	protected Map<String, String> readBusinessParameter(Merchant mer, String data, EncryptMode encryptMode, EncodeMode encodeMode, FormatMode formatMode) throws Exception {
		String result = decryptData(mer, data, encryptMode);
		// NONE always yields an empty string, which sends the raw data to Base64 decoding; an
		// empty result from AES or DES takes the same route.
		if (StringHelper.isEmpty(result)) {
			result = debase64Data(data, encodeMode);
		}
		return deserialize(result, formatMode);
	}

	
	/**
	 * 
	 * <p>Title: decryptData</p>
	 * <p>Description: 解密</p>
	 *@param mer
	 *@param data
	 *@param encryptMode
	 *@return
	 *@throws Exception
	 */
	protected String decryptData(Merchant mer, String data, EncryptMode encryptMode) throws Exception {
		String decryptData = "";
		// AES and DES both use the merchant's parameter encryption key; NONE leaves the result
		// empty.
		switch (encryptMode) {
		case AES:
			decryptData = EncryptService.decryptByAes(data, mer.getParamEncryptKey());
			break;
		case DES:
			decryptData = EncryptService.decryptByDes(data, mer.getParamEncryptKey());
			break;
		case RSA:
			throw new BusinessException(ErrorEnum.OS_NOT_AVAILABLE_NOW.getErrorNo());
		case NONE:
		default:
			break;
		}
		return decryptData;
	}
	
	
	/**
	 * 
	 * <p>Title: debase64Data</p>
	 * <p>Description: base64解码</p>
	 *@param data
	 *@param encodeMode
	 *@return
	 *@throws UnsupportedEncodingException
	 */
	protected String debase64Data(String data, EncodeMode encodeMode) throws UnsupportedEncodingException {
		String debase64 = "";
		// GBK and UTF8 are the only cases, each mapping to the charset name given to Base64Helper.
		switch (encodeMode) {
		case GBK:
			debase64 = Base64Helper.decodeToString(data, "GBK");
			break;
		case UTF8:
			debase64 = Base64Helper.decodeToString(data, "UTF-8");
			break;
		default:
			break;
		}
		return debase64;
	}

	
	/**
	 * 
	 * <p>Title: deserialize</p>
	 * <p>Description: 格式解析</p>
	 *@param data
	 *@param formatMode
	 *@return
	 *@throws Exception
	 */
	protected Map<String, String> deserialize(String data, FormatMode formatMode) throws Exception {
		Map<String, String> deserialize = new HashMap<String, String>();
		switch (formatMode) {
		case JSON:
			deserialize = SerializeService.objectify(data);
			break;
		case XML:
			throw new BusinessException(ErrorEnum.OS_NOT_AVAILABLE_NOW.getErrorNo());
		default:
			break;
		}
		return deserialize;
	}

	
	/**
	 * 
	 * <p>Title: getSign</p>
	 * <p>Description: 获取签名</p>
	 *@param request
	 *@return
	 */
	protected String getSign(HttpServletRequest request) {
		String sign = request.getParameter(RequestModelConstant.SIGN);
		// Decoded and '+'-restored the same way as the data parameter, so a '+' in the signature
		// survives form decoding.
		if (sign != null) {
			try {
				sign = URLDecoder.decode(sign, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				logger.error("", e);
			}
			sign = sign.replaceAll(" ", "+");
		}
		return (null == sign) ? "" : sign;
	}
	
	/**
	 * 
	 * <p>Title: checkoutSignMode</p>
	 * <p>Description: 获取签名方式</p>
	 *@param request
	 *@return
	 */
	protected SignMode checkoutSignMode(HttpServletRequest request) {
		String signType = request.getParameter(RequestModelConstant.SIGN_TYPE);
		// Unlike the other mode checks, an unknown sign_type never fails: anything but "rsa", in
		// any case, means MD5.
		if (signType == null) {
			return SignMode.MD5;
		} else if ("rsa".equalsIgnoreCase(signType)) {
			return SignMode.RSA;
		} else {
			return SignMode.MD5;
		}
	}
	/**
	 * 
	 * <p>Title: readServiceParameter</p>
	 * <p>Description: 获取url中的参数</p>
	 *@param request
	 *@return
	 */
	@SuppressWarnings("unchecked")
	protected Map<String, String> readServiceParameter(HttpServletRequest request) {
		Map<String, String> serviceParam = new HashMap<String, String>();
		Enumeration<String> parameterKeys = request.getParameterNames();
		// Each parameter name contributes its first value, URL-decoded again with spaces turned to
		// '+'. For example, a=, b=NULL and c arriving as "x y" give a=null, b=null and c="x+y".
		while (parameterKeys.hasMoreElements()) {
			String key = parameterKeys.nextElement();
			String value = request.getParameter(key);
			if (value != null) {
				try {
					value = URLDecoder.decode(value, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					logger.error("", e);
				}
				value = value.replaceAll(" ", "+");
			}
			// Empty values and the text "null" in any case are stored as null, so both count as
			// absent when signing.
			if ("".equalsIgnoreCase(value) || "null".equalsIgnoreCase(value))
				value = null;
			// The sign parameter is kept out of the map, since it is the value being checked
			// rather than part of the signed content.
			if (!RequestModelConstant.SIGN.equalsIgnoreCase(key)) {
				serviceParam.put(key, value);
			}
		}
		return serviceParam;
	}
	
	/**
	 * 
	 * <p>Title: checkSign</p>
	 * <p>Description: 签名验证</p>
	 *@param mer
	 *@param sign
	 *@param signMode
	 *@param serviceParam
	 *@throws Exception
	 */
	protected void checkSign(Merchant mer, String sign, SignMode signMode, Map<String, String> serviceParam) throws Exception {
		Map<String, String> signMap = new HashMap<String, String>();
		// Verification works on a copy, so SignService gets its own map rather than the caller's
		// serviceParam.
		signMap.putAll(serviceParam);
		SignService signService = new SignService();
		switch (signMode) {
		case MD5:
			// MD5 verification uses the merchant's sign key; a mismatch raises
			// OS_SIGN_VERIFY_FAIL.
			if (!signService.verifyByMd5(signMap, mer.getSignKey(), sign)){
				throw new BusinessException(ErrorEnum.OS_SIGN_VERIFY_FAIL.getErrorNo());
			}
			break;
		case RSA:
			throw new BusinessException(ErrorEnum.OS_NOT_AVAILABLE_NOW.getErrorNo());
		default:
			break;
		}
	}
	
	private void encodeParam(@SuppressWarnings("rawtypes") Map paraMap) {
	}
	
	/**
	 * 
	 * <p>Title: checkBeginDate</p>
	 * <p>Description: 验证商户起始日期</p>
	 *@param mer
	 */
	protected void checkBeginDate(Merchant mer) {
		String beginDateStr = mer.getBeginDate();
		
		if (StringHelper.isNotEmpty(beginDateStr)) {
			Date beginDate = DateHelper.parseString(beginDateStr, "yyyyMMdd");
			// Today is formatted as yyyyMMdd and parsed back to drop the time of day. Both dates
			// then compare at day precision, so a begin date of today passes and only a future one
			// throws.
			Date currDate = DateHelper.parseString(DateHelper.formatDate(new Date(), "yyyyMMdd"), "yyyyMMdd");
			// If parseString gives null for the stored begin date, the check is skipped.
			if (null != beginDate && beginDate.after(currDate)) {
				throw new BusinessException(ErrorEnum.OS_BEGINDATE_ERROR.getErrorNo(), "商户[" + mer.getMerId() + "]状态已过期，起始日期是[" + beginDateStr + "]");
			}
		}
	}
	
	/**
	 * 
	 * <p>Title: checkEndDate</p>
	 * <p>Description: 验证商户终止日期</p>
	 *@param mer
	 */
	protected void checkEndDate(Merchant mer) {
		String endDateStr = mer.getEndDate();
		
		if (StringHelper.isNotEmpty(endDateStr)) {
			Date endDate = DateHelper.parseString(endDateStr, "yyyyMMdd");
			Date currDate = DateHelper.parseString(DateHelper.formatDate(new Date(), "yyyyMMdd"), "yyyyMMdd");
			// At day precision an end date of today still passes; only a date before today raises
			// OS_ENDDATE_ERROR.
			if (null != endDate && endDate.before(currDate)) {
				throw new BusinessException(ErrorEnum.OS_ENDDATE_ERROR.getErrorNo(), "商户[" + mer.getMerId() + "]状态已过期，终止日期是[" + endDateStr + "]");
			}
		}
	}
	
	/**
	 * 
	 * <p>Title: checkState</p>
	 * <p>Description: 验证商户状态</p>
	 *@param mer
	 */
	protected void checkState(Merchant mer) {
		String state = mer.getState();
		
		// An empty state or "0" is accepted; any other value, such as "1", marks the merchant as
		// closed.
		if (StringHelper.isNotEmpty(state) && !"0".equals(state)) {
			throw new BusinessException(ErrorEnum.OS_STATE_ERROR.getErrorNo(), "商户[" + mer.getMerId() + "]状态已关闭，当前状态是[" + state +"]");
		}
	}
	
	
	/**
	 * 
	 * <p>Title: checkRightsFuncNo</p>
	 * <p>Description: 验证商户功能号列表</p>
	 *@param mer
	 *@param funcNo
	 */
	protected void checkRightsFuncNo(Merchant mer, String funcNo) {
		Set<String> rightsFuncNo = mer.getRightsFuncNo();
		
		// A null function list places no restriction. Otherwise funcNo must be a member, so an
		// empty set rejects every function number.
		if (null != rightsFuncNo && !rightsFuncNo.contains(funcNo)) {
			throw new BusinessException(ErrorEnum.OS_NORIGHTS_FUNCNO.getErrorNo(), "商户[" + mer.getMerId() + "]不允许使用功能号[" + funcNo + "]");
		}
	}
	
}
