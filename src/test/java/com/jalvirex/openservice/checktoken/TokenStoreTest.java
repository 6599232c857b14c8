package com.jalvirex.openservice.checktoken;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Redis和memcached中的token一次使用，需本机的redis-server和memcached(.ci/run启动)
 */
public class TokenStoreTest {

	@Test
	public void redisTokenIsUsedOnce() {
		String token = "redis-" + System.nanoTime();
		assertTrue(QueryTokenInfoByRedis.getInstance().checkTokenUseStatus(token));
		assertFalse(QueryTokenInfoByRedis.getInstance().checkTokenUseStatus(token));
	}

	@Test
	public void memcachedTokenIsUsedOnce() {
		String token = "memcached-" + System.nanoTime();
		assertTrue(QueryTokenInfoByMemcached.getInstance().checkTokenUseStatus(token));
		assertFalse(QueryTokenInfoByMemcached.getInstance().checkTokenUseStatus(token));
	}
}
