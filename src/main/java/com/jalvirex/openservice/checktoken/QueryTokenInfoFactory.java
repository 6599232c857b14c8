/*
 * Picks the token store from openservice.useTokenSaveMode, which is read once at class load with
 * "ram" as default. "redis" or "memcached", in any case, select those singletons, and any other
 * value falls back to the in-memory store.
 */
package com.jalvirex.openservice.checktoken;

import com.jalvirex.base.config.Configuration;

/**
 * token校验服务工厂类，根据在配置文件中的类型生成对应的服务
 */
public class QueryTokenInfoFactory {
	
	private static String useTokenSaveMode = "";
	
	static {
		// 获取token的存储方式
		useTokenSaveMode = Configuration.getString("openservice.useTokenSaveMode", "ram");
	}
	
	public static ITokenInfo getFactory() {
		ITokenInfo  tokenInfo = null;
		if("redis".equalsIgnoreCase(useTokenSaveMode)) {
			tokenInfo = QueryTokenInfoByRedis.getInstance();
		} else if ("memcached".equalsIgnoreCase(useTokenSaveMode)) {
			tokenInfo = QueryTokenInfoByMemcached.getInstance();
		} else {
			tokenInfo = QueryTokenInfoByRam.getInstance();
		}
		return tokenInfo;
	}

}
