/*
 * Checks ClientKeyManage.getUidByClientkey with keys built by clientKey, and checks that
 * SessionManage.sessionToMem keeps every session saved from many threads at once. The tests expect
 * the part of the plaintext before the first '|' as the uid, a refusal with error -10013 on a
 * second use of the same key, and "mobile" as a source whose keys use a different seed from the
 * default one. Runs of 8 threads check that each key is accepted exactly once and that no session
 * entry is lost.
 */
package com.jalvirex.tbservice.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.jalvirex.tbservice.exception.CustomException;

import java.lang.reflect.Proxy;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Test;

/**
 * clientkey按AES的Javadoc生成：种子MD5为密钥，AES/ECB/PKCS5Padding，密文为十六进制
 */
public class ClientKeyManageTest {

	/**
	 * 用配置的种子为明文生成clientkey
	 */
	public static String clientKey(String seed, String plain) throws Exception {
		// An MD5 digest is always 16 bytes, so the key is AES-128; the ciphertext is padded to
		// whole 16-byte blocks, giving 32 hex digits per block.
		byte[] key = MessageDigest.getInstance("MD5").digest(seed.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		StringBuilder hex = new StringBuilder();
		for (byte b : cipher.doFinal(plain.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	@Test
	public void keyGivesUidOnceThenIsRefused() throws Exception {
		// System.nanoTime makes each run's key new, so a key already spent in the same JVM cannot
		// trip the once-only check.
		String key = clientKey("tbservice-default-seed", "u1001|" + System.nanoTime() + "|x");
		assertEquals("u1001", ClientKeyManage.getUidByClientkey("", key));
		assertRefused("", key, "您的clientkey已过期");
	}

	@Test
	public void keysOfAnotherSeedOrMalformedAreInvalid() throws Exception {
		// A default-seed key is rejected for source "mobile", which decrypts with its own seed.
		assertRefused("mobile", clientKey("tbservice-default-seed", "u1|a|b"), "您的clientkey无效");
		assertRefused("", "not-a-key", "您的clientkey无效");
		assertEquals("u2", ClientKeyManage.getUidByClientkey("mobile", clientKey("tbservice-mobile-seed", "u2|a|b")));
		// A plaintext with no '|' yields an empty uid rather than an error.
		assertEquals("", ClientKeyManage.getUidByClientkey("", clientKey("tbservice-default-seed", "u3")));
	}

	@Test
	public void keysSentAtOnceByManyRequestsGiveUidOnceEach() throws Exception {
		final List<String> keys = new ArrayList<String>();
		for (int i = 0; i < 1000; i++) {
			// Each plaintext carries its index and the time, so all 1000 keys differ.
			keys.add(clientKey("tbservice-default-seed", "u5|" + System.nanoTime() + "|" + i));
		}
		ExecutorService pool = Executors.newFixedThreadPool(8);
		List<Future<Integer>> runs = new ArrayList<Future<Integer>>();
		for (int t = 0; t < 8; t++) {
			// Each of the 8 threads tries every key, and a key accepted by more than one thread or
			// by none changes the total checked below.
			runs.add(pool.submit(() -> {
				int passed = 0;
				for (String key : keys) {
					try {
						passed += "u5".equals(ClientKeyManage.getUidByClientkey("", key)) ? 1 : 0;
					} catch (CustomException ex) {
						// 已被其他请求用过
					}
				}
				return passed;
			}));
		}
		int passed = 0;
		for (Future<Integer> run : runs) {
			passed += run.get();
		}
		pool.shutdown();
		// The expected total is one success per key across all threads.
		assertEquals(keys.size(), passed);
	}

	@Test
	public void sessionsSavedAtOnceAreAllKept() throws Exception {
		ClassLoader loader = getClass().getClassLoader();
		// Every call on the session returns an empty enumeration, so getAttributeNames lists
		// nothing; the request proxy returns that session from every call, including getSession.
		final HttpSession session = (HttpSession) Proxy.newProxyInstance(loader, new Class[] { HttpSession.class }, (proxy, method, args) -> Collections.emptyEnumeration());
		final HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(loader, new Class[] { HttpServletRequest.class }, (proxy, method, args) -> session);
		// The time-based prefix keeps these ids apart from entries other tests put in the shared
		// in-memory map.
		final String prefix = "saved-" + System.nanoTime() + "-";
		ExecutorService pool = Executors.newFixedThreadPool(8);
		List<Future<?>> saves = new ArrayList<Future<?>>();
		for (int t = 0; t < 8; t++) {
			final int thread = t;
			saves.add(pool.submit(() -> {
				for (int i = 0; i < 2000; i++) {
					SessionManage.sessionToMem(prefix + thread + "-" + i, request);
				}
			}));
		}
		for (Future<?> save : saves) {
			save.get();
		}
		pool.shutdown();
		// Runs only after every save has finished; each of the 16000 ids must be present, which
		// fails if concurrent puts lose entries.
		for (int t = 0; t < 8; t++) {
			for (int i = 0; i < 2000; i++) {
				assertTrue(SessionManage.getMemData().containsKey(prefix + t + "-" + i));
			}
		}
	}

	private void assertRefused(String source, String key, String message) throws Exception {
		try {
			ClientKeyManage.getUidByClientkey(source, key);
			fail("clientkey应被拒绝");
		} catch (CustomException ex) {
			// The same error number is used for expired and invalid keys; only the message tells
			// them apart.
			assertEquals(-10013, ex.getErrorNo());
			assertEquals(message, ex.getMessage());
		}
	}
}
