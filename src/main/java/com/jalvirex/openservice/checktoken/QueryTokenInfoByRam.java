/*
 * Keeps used tokens in an in-process map from lower-cased token to first-use time in milliseconds.
 * checkTokenUseStatus therefore returns true for a token only once, ignoring case, until its entry
 * is purged. The singleton is created at class load, and its constructor starts a daemon thread.
 * That thread drops entries older than the configured save time every 30 seconds, and an interrupt
 * stops it for good.
 */
package com.jalvirex.openservice.checktoken;

import com.jalvirex.base.config.Configuration;
import com.jalvirex.base.util.StringHelper;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * 基于内存缓存的实现
 * 数据格式是【小写的token】作为主键，【时间戳】作为值。
 */
public class QueryTokenInfoByRam implements ITokenInfo{
	private static Logger logger = Logger.getLogger(QueryTokenInfoByRam.class);
	
	//token的保存时间，单位为秒
	private static long TOKEN_SAVE_TIME = 0;

	/**
	 * Assigned before the static block runs, so the purge thread started by the constructor
	 * already sees a map.
	 */
	private static Map<String, Long> USE_TOKEN_LIST = new ConcurrentHashMap<String, Long>();

	private static QueryTokenInfoByRam queryTokenInfo = null;
	
	static {
		queryTokenInfo = new QueryTokenInfoByRam();
		
		String tokenSaveTime = Configuration.getString("openservice.tokenSaveTime");
		if (StringHelper.isNotEmpty(tokenSaveTime)) {
			try {
				TOKEN_SAVE_TIME = Long.valueOf(tokenSaveTime);
			} catch (NumberFormatException ex) {
				TOKEN_SAVE_TIME = 0;
			}
		}
		if(TOKEN_SAVE_TIME <= 0) {
			TOKEN_SAVE_TIME = 30 * 60;// token缺省保存时间，单位为秒
		}
	}

	// 私有化，防止外部调用
	private QueryTokenInfoByRam() {
		CheckTokenTimeManage checkTokenTime = new CheckTokenTimeManage();
		checkTokenTime.setDaemon(true);
		checkTokenTime.start();
	}

	public static QueryTokenInfoByRam getInstance() {
		return queryTokenInfo;
	}

	@Override
	public boolean checkTokenUseStatus(String token) {
		if (USE_TOKEN_LIST.containsKey(token.toLowerCase())) {
			Long useTime = USE_TOKEN_LIST.get(token.toLowerCase());
			logger.warn("token[" + token + "]在[" + useTime + "]时间点被使用过");
			return false;
		} else {
			// putIfAbsent lets only one of several concurrent callers with the same token get null
			// back and so return true.
			return USE_TOKEN_LIST.putIfAbsent(token.toLowerCase(), System.currentTimeMillis()) == null;
		}
	}

	/**
	 * 处理过期token的内部类
	 */
	class CheckTokenTimeManage extends Thread {
		@Override
		public void run() {
			Set<String> overdueTokenList = new HashSet<String>();
			while (true) {
				Iterator<Map.Entry<String, Long>> iter = USE_TOKEN_LIST.entrySet().iterator();
				overdueTokenList.clear();
				while (iter.hasNext()) {
					Map.Entry<String, Long> entry = iter.next();
					String key = entry.getKey();
					Long useTime = entry.getValue();
					// The whole seconds elapsed must exceed the save time. With 1800, an entry
					// aged 1800999 ms gives 1800 and stays, while one aged 1801000 ms gives 1801
					// and is removed. With the 30-second sleep, an entry lives roughly 1801 to
					// 1831 seconds.
					if ((System.currentTimeMillis() - useTime) / 1000 > TOKEN_SAVE_TIME) {// 检查超过保存时间的token
						overdueTokenList.add(key);
					}
				}
				for (String key : overdueTokenList) {
					USE_TOKEN_LIST.remove(key);
				}
				try {
					sleep(30 * 1000);
				} catch (InterruptedException e) {
					logger.error("", e);
					return;
				}
			}
		}
	}
}
