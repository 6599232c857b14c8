/*
 * Builds the expected signs with its own MD5 helper and checks SignService against them.
 */
package com.jalvirex.openservice.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * MD5签名规则：按名排序，空值不参与，末尾接签名key，忽略大小写比较
 */
public class SignServiceTest {

	@Test
	public void emptyValuesAreLeftOutAndCaseIsIgnored() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("b", "2");
		params.put("a", "1");
		params.put("empty", null);
		SignService service = new SignService();
		// The uppercased digest still verifies, and the null "empty" value is absent from the
		// signed text.
		assertTrue(service.verifyByMd5(params, "key", md5("a=1&b=2key").toUpperCase()));
		// Putting the null parameter in as "empty=" breaks the match, and so does a different key.
		assertFalse(service.verifyByMd5(params, "key", md5("a=1&b=2&empty=key")));
		assertFalse(service.verifyByMd5(params, "other", md5("a=1&b=2key")));
	}

	private static String md5(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		return String.format("%032x", new BigInteger(1, digest));
	}
}
