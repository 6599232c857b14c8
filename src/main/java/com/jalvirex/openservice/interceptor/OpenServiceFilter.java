/*
 * Validates each open-service call before passing it down the chain. It resolves the merchant and
 * function number, decodes the business data and verifies the signature over the URL parameters.
 * Any exception is logged and answered with a fixed refusal message, and the chain is not
 * continued. On success, the request attribute "data" holds the business parameter map with
 * "funcNo" added.
 */
package com.jalvirex.openservice.interceptor;

import com.jalvirex.base.exception.BusinessException;
import com.jalvirex.base.util.ResponseHelper;
import com.jalvirex.base.util.StringHelper;
import com.jalvirex.openservice.RequestModelConstant;
import com.jalvirex.openservice.merchant.Merchant;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class OpenServiceFilter extends BaseOpenService implements Filter {
	
	private static Logger logger = Logger.getLogger(OpenServiceFilter.class);
	
	
	public void init(FilterConfig filterConfig) throws ServletException {
	}
	
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		try {
			// BusinessException and other exceptions are handled the same way, so the response
			// does not show which check failed.
			checkSign(httpRequest,httpResponse);
		} catch (BusinessException e) {
			logger.error("",e);
			ResponseHelper.print(httpResponse,"您不允许调用此功能！");
			return;
		} catch (Exception e) {
			logger.error("",e);
			ResponseHelper.print(httpResponse,"您不允许调用此功能！");
			return;
		}
		chain.doFilter(request, response);
	}

	@Override
	public void destroy() {
	}
	
	/**
	 * Overloads the inherited checkSign. The merchant is resolved first because decryption and
	 * signature checking use its keys, and unsupported charset, format or encryption values fail
	 * before any decoding.
	 */
	private void checkSign(HttpServletRequest request, HttpServletResponse response) throws BusinessException, Exception {
		// 1、request_id       请求id 唯一值
		getOrDefaultRequestId(request);
		// 2、merchant_id      商户合作id
		Merchant merchant = checkoutMerchant(request);
		// 3、functionNo       功能号
		String functionNo = checkoutFunctionNo(request);
		// 4、timestamp        时间戳
		getOrDefaultTimestamp(request);
		// 5、customer_ip      客户IP
		getOrDefaultCustomerIp(request);
		// 6、version			接口版本号
		getOrDefaultServiceVersion(request);
		// 7、business_data    业务参数
		String businessData = getBusinessData(request);
		EncodeMode businessDataEncodeMode = checkoutEncodeMode(request);
		FormatMode businessDataFormatMode = checkoutFormatMode(request);
		EncryptMode businessDataEncryptMode = checkoutEncryptMode(request);
		// 过滤器实例为各请求共用，商户和参数只存在局部变量中
		Map<String, String> businessParameter;
		// Without business data an empty map is used, so funcNo can still be added and the
		// attribute is set on every successful call.
		if(StringHelper.isNotEmpty(businessData)) {
			businessParameter = readBusinessParameter(merchant, businessData, businessDataEncryptMode, businessDataEncodeMode, businessDataFormatMode);
		} else {
			businessParameter = new HashMap<String, String>();
		}
		
		// 8、sign_type        签名方式
		String sign = getSign(request);
		// sign_type never fails here; an RSA choice is rejected later by the inherited checkSign.
		SignMode signMode = checkoutSignMode(request);
		// 9、签名参数所在的URL字符串
		Map<String, String> serviceParameter = readServiceParameter(request);
		// 10、验签
		checkSign(merchant, sign, signMode, serviceParameter);
		// 11、把功能号写入到业务参数中
		businessParameter.put("funcNo", functionNo);
		// 12、把业务参数写入到request中
		request.setAttribute(RequestModelConstant.BUSINESS_DATA, businessParameter);
	}

}
