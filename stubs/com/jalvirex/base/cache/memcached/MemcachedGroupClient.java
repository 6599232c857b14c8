// Stand-in for the maker's library, which no registry serves (see README.md).
package com.jalvirex.base.cache.memcached;

import com.jalvirex.base.config.Configuration;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import net.spy.memcached.AddrUtil;
import net.spy.memcached.MemcachedClient;

/**
 * Stand-in for the maker's cache library: 通过spymemcached访问memcached。
 * 配置项：memcached.servers（如"127.0.0.1:11211"，多个用空格分隔）
 */
public class MemcachedGroupClient {

	private static MemcachedClient client = null;

	private static synchronized MemcachedClient getClient() {
		if (client == null) {
			try {
				client = new MemcachedClient(AddrUtil.getAddresses(Configuration.getString("memcached.servers")));
			} catch (IOException e) {
				throw new RuntimeException("连接memcached失败", e);
			}
		}
		return client;
	}

	/**
	 * 取值，不存在时返回null
	 */
	public Object get(String key) {
		return getClient().get(key);
	}

	/**
	 * key不存在时保存值，seconds秒后过期；等待写入完成，写入了返回true
	 */
	public boolean add(String key, Object value, int seconds) {
		try {
			return getClient().add(key, seconds, value).get();
		} catch (InterruptedException | ExecutionException e) {
			throw new RuntimeException("memcached写入[" + key + "]失败", e);
		}
	}
}
