/*
 * When the check is enabled, asks the ITokenInfo implementation supplied by QueryTokenInfoFactory
 * for a token's use status. It throws BusinessException with OS_TOKEN_FAIL when that status is
 * false or when no implementation is available.
 */
package com.jalvirex.tbservice.util;

import com.jalvirex.base.config.Configuration;
import com.jalvirex.base.exception.BusinessException;
import com.jalvirex.openservice.checktoken.ITokenInfo;
import com.jalvirex.openservice.checktoken.QueryTokenInfoFactory;
import com.jalvirex.tbservice.constant.ErrorEnum;

import org.apache.log4j.Logger;

/**
 * token一次使用管理类(即不能重复使用某个token使用某个接口)
 */
public class CheckTokenUseOnceManage {
	private static Logger logger = Logger.getLogger(CheckTokenUseOnceManage.class);
	/**
	 * Read once at class load and defaults to "false". Only "true", in any letter case, turns the
	 * check on; otherwise checkUseToken does nothing.
	 */
	private static String IS_TOKEN_USEONCE=Configuration.getString("openservice.isTokenUseOnce", "false");
	public static void checkUseToken(String token) {
		if("true".equalsIgnoreCase(IS_TOKEN_USEONCE)){//判断是否需要检查token一次使用
			ITokenInfo tokenInfo = QueryTokenInfoFactory.getFactory();
			if (tokenInfo == null) {
				throw new BusinessException(ErrorEnum.OS_TOKEN_FAIL.getErrorNo(),"检查token是否使用的实现类错误，请检查configuratin.xml配置文件openservice.tokenStatusImpl参数");
			}
			boolean flag=tokenInfo.checkTokenUseStatus(token);
			if(!flag){
				throw new BusinessException(ErrorEnum.OS_TOKEN_FAIL.getErrorNo());
			}
		}
	}
}
