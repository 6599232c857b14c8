/*
 * Checks that the token stores pass a token on its first check and refuse it after, one thread at
 * a time and under contention.
 */
package com.jalvirex.openservice.checktoken;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

/**
 * Redis和memcached中的token一次使用，需本机的redis-server和memcached(.ci/run启动)
 */
public class TokenStoreTest {

	@Test
	public void redisTokenIsUsedOnce() {
		// nanoTime makes the token new on each run, so one left in a server by an earlier run
		// cannot fail the first check.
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

	@Test
	public void tokensPresentedAtOnceByManyRequestsPassOnceEach() throws Exception {
		ITokenInfo[] stores = { QueryTokenInfoByRam.getInstance(), QueryTokenInfoByRedis.getInstance(), QueryTokenInfoByMemcached.getInstance() };
		ExecutorService pool = Executors.newFixedThreadPool(8);
		for (final ITokenInfo store : stores) {
			final String prefix = "same-" + System.nanoTime() + "-";
			List<Future<Integer>> runs = new ArrayList<Future<Integer>>();
			// Eight threads check the same 2000 tokens; a total of exactly 2000 passes means each
			// token was accepted by one thread only, which needs each store's check and mark to
			// act as one step.
			for (int t = 0; t < 8; t++) {
				runs.add(pool.submit(() -> {
					int passed = 0;
					for (int i = 0; i < 2000; i++) {
						passed += store.checkTokenUseStatus(prefix + i) ? 1 : 0;
					}
					return passed;
				}));
			}
			int passed = 0;
			for (Future<Integer> run : runs) {
				passed += run.get();
			}
			assertEquals(store.getClass().getSimpleName(), 2000, passed);
		}
		pool.shutdown();
	}
}
