package com.jalvirex.openservice.checktoken;

/**
 * 检查token接口
 */
public interface ITokenInfo {
	/**
	 * 检查当前token是否有效
	 *@param token
	 *@return
	 */
	public boolean checkTokenUseStatus(String token);
}
