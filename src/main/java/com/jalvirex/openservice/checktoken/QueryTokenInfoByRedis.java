/*
 * Marks tokens as used in redis under "usetoken_" plus the token, so checkTokenUseStatus succeeds
 * for a token once per save time. The singleton is built at class load. The save time comes from
 * openservice.tokenSaveTime and falls back to 1800 seconds when that setting is empty, non-numeric
 * or not positive.
 */
package com.jalvirex.openservice.checktoken;

import com.jalvirex.base.config.Configuration;
import com.jalvirex.base.util.StringHelper;
import com.jalvirex.redis.client.JedisClient;

import org.apache.log4j.Logger;

/**
 * 基于redis实现的交易token方式
 * 在redis中保存的key为“usetoken_token”格式。
 * 配置参数：openservice.tokenSaveTime=1800【token缓存时间】
 */
public class QueryTokenInfoByRedis implements ITokenInfo {

	private static Logger logger = Logger.getLogger(QueryTokenInfoByRedis.class);

	private static final String TOKEN_KEY_PREFIX = "usetoken_";
	//token的保存时间，单位为秒
	private static int TOKEN_SAVE_TIME = 0;
	private static QueryTokenInfoByRedis queryTokenInfo = null;

	static {
		queryTokenInfo = new QueryTokenInfoByRedis();
		String tokenSaveTime = Configuration.getString("openservice.tokenSaveTime");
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

	// 私有化，防止外部调用
	private QueryTokenInfoByRedis() {
	}

	public static QueryTokenInfoByRedis getInstance() {
		return queryTokenInfo;
	}

	@Override
	public boolean checkTokenUseStatus(String token) {
		JedisClient client = new JedisClient();
		String key = TOKEN_KEY_PREFIX + token;
		// An existing key means an earlier use; its stored value is read back as a Long only for
		// the warning log.
		if (client.exists(key)) {
			Long useTime = (Long) client.getObject(key);
			logger.warn("token[" + token + "]在[" + useTime + "]时间点被使用过");
			return false;
		} else {
			// setnx只在key不存在时写入，同时到达的同一token只有一个能写入成功
			return client.setnx(key, System.currentTimeMillis(), TOKEN_SAVE_TIME);
		}
	}

}
