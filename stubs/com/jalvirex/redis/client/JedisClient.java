// Stand-in for the maker's library, which no registry serves (see README.md).
package com.jalvirex.redis.client;

import com.jalvirex.base.config.Configuration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.params.SetParams;
import redis.clients.jedis.util.SafeEncoder;

/**
 * Stand-in for the maker's redis client: 通过Jedis访问redis，值用Java序列化保存。
 * 配置项：redis.host、redis.port（缺省6379）
 */
public class JedisClient {

	private static final JedisPool POOL;

	static {
		int port = Configuration.getInt("redis.port");
		POOL = new JedisPool(Configuration.getString("redis.host"), port > 0 ? port : 6379);
	}

	public boolean exists(String key) {
		try (Jedis jedis = POOL.getResource()) {
			return jedis.exists(key);
		}
	}

	/**
	 * 取值，不存在时返回null
	 */
	public Object getObject(String key) {
		byte[] bytes;
		try (Jedis jedis = POOL.getResource()) {
			bytes = jedis.get(SafeEncoder.encode(key));
		}
		if (bytes == null) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
			return in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new RuntimeException("redis值[" + key + "]反序列化失败", e);
		}
	}

	/**
	 * key不存在时保存值，seconds秒后过期；写入了返回true
	 */
	public boolean setnx(String key, Object value, int seconds) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(value);
		} catch (IOException e) {
			throw new RuntimeException("redis值[" + key + "]序列化失败", e);
		}
		try (Jedis jedis = POOL.getResource()) {
			return jedis.set(SafeEncoder.encode(key), bytes.toByteArray(), SetParams.setParams().nx().ex(seconds)) != null;
		}
	}
}
