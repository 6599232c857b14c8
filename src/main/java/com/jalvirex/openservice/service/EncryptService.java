/*
 * Turns a Base64 ciphertext back into UTF-8 text with AES or DES in ECB mode; both methods are
 * static, keep no state and pass every failure on to the caller as an exception.
 */
package com.jalvirex.openservice.service;

import com.jalvirex.base.util.Base64Helper;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 业务参数解密：密文为Base64，密钥为商户的paramEncryptKey(UTF-8)<br>
 * AES：密钥16、24或32字节，AES/ECB/PKCS5Padding<br>
 * DES：取密钥前8字节，DES/ECB/PKCS5Padding<br>
 * 解密结果按UTF-8转为文本
 */
public class EncryptService {

	/**
	 * AES解密
	 * 
	 * @param data Base64密文
	 * @param key 密钥
	 * @return 明文
	 */
	public static String decryptByAes(String data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The key text's UTF-8 bytes are used as the AES key as they are, so there must be 16, 24
		// or 32 of them, or init throws.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
		return new String(cipher.doFinal(Base64Helper.decode(data)), "UTF-8");
	}

	/**
	 * DES解密
	 * 
	 * @param data Base64密文
	 * @param key 密钥
	 * @return 明文
	 */
	public static String decryptByDes(String data, String key) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// DESKeySpec reads only the first 8 key bytes and throws when there are fewer than 8.
		cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(key.getBytes("UTF-8"))));
		return new String(cipher.doFinal(Base64Helper.decode(data)), "UTF-8");
	}
}
