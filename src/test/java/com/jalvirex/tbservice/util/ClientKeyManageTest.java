package com.jalvirex.tbservice.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.jalvirex.tbservice.exception.CustomException;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * clientkey按AES的Javadoc生成：种子MD5为密钥，AES/ECB/PKCS5Padding，密文为十六进制
 */
public class ClientKeyManageTest {

	/**
	 * 用配置的种子为明文生成clientkey
	 */
	public static String clientKey(String seed, String plain) throws Exception {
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
		String key = clientKey("tbservice-default-seed", "u1001|" + System.nanoTime() + "|x");
		assertEquals("u1001", ClientKeyManage.getUidByClientkey("", key));
		assertRefused("", key, "您的clientkey已过期");
	}

	@Test
	public void keysOfAnotherSeedOrMalformedAreInvalid() throws Exception {
		assertRefused("mobile", clientKey("tbservice-default-seed", "u1|a|b"), "您的clientkey无效");
		assertRefused("", "not-a-key", "您的clientkey无效");
		assertEquals("u2", ClientKeyManage.getUidByClientkey("mobile", clientKey("tbservice-mobile-seed", "u2|a|b")));
		assertEquals("", ClientKeyManage.getUidByClientkey("", clientKey("tbservice-default-seed", "u3")));
	}

	private void assertRefused(String source, String key, String message) throws Exception {
		try {
			ClientKeyManage.getUidByClientkey(source, key);
			fail("clientkey应被拒绝");
		} catch (CustomException ex) {
			assertEquals(-10013, ex.getErrorNo());
			assertEquals(message, ex.getMessage());
		}
	}
}
