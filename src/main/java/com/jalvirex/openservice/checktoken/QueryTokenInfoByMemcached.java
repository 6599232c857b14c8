/*
 * Marks tokens as used in memcached, so checkTokenUseStatus returns true for a token at most once
 * within the save time. A single instance is built at class load, where the save time is also read
 * from configuration, and getInstance returns it. Each check looks up "usetoken_" plus the token.
 * If no Long is stored there, it records the current time in milliseconds with the save time as
 * expiry.
 */
package com.jalvirex.openservice.checktoken;

import com.jalvirex.base.cache.memcached.MemcachedGroupClient;
import com.jalvirex.base.config.Configuration;
import com.jalvirex.base.util.StringHelper;

import org.apache.log4j.Logger;

/**
 * 基于Memcached实现的交易token方式
 * 在memcached中保存的key为“usetoken_token”格式。
 */
public class QueryTokenInfoByMemcached implements ITokenInfo{

	private static Logger logger = Logger.getLogger(QueryTokenInfoByMemcached.class);
	private static QueryTokenInfoByMemcached queryTokenInfo = null;
	
	private static final String TOKEN_KEY_PREFIX = "usetoken_";
	//token的保存时间，单位为秒
	private static int TOKEN_SAVE_TIME = 0;
	static {
		queryTokenInfo = new QueryTokenInfoByMemcached();
		String tokenSaveTime = Configuration.getString("openservice.tokenSaveTime");
		// A non-numeric or non-positive setting ends up as 1800 seconds: "abc" falls into the
		// catch and "-5" fails the check below.
		if (StringHelper.isNotEmpty(tokenSaveTime)) {
			try {
				TOKEN_SAVE_TIME = Integer.valueOf(tokenSaveTime);
			} catch (NumberFormatException ex) {
				TOKEN_SAVE_TIME = 0;
			}
		}
		if(TOKEN_SAVE_TIME <= 0) {
			TOKEN_SAVE_TIME = 30 * 60;// token缺省保存时间，单位为秒
		}
	}

	public static QueryTokenInfoByMemcached getInstance() {
		return queryTokenInfo;
	}

	@Override
	public boolean checkTokenUseStatus(String token) {
		MemcachedGroupClient client = new MemcachedGroupClient();
		String key = TOKEN_KEY_PREFIX + token;
		Object obj = client.get(key);
		if (obj != null && obj instanceof Long) {
			Long useTime = (Long) obj;
			logger.warn("token[" + token + "]在[" + useTime + "]时间点被使用过");
			return false;
		} else {
			// add只在key不存在时写入，同时到达的同一token只有一个能写入成功
			return client.add(key, System.currentTimeMillis(), TOKEN_SAVE_TIME);
		}
	}

}
