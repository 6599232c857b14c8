/*
 * Decrypts a hex clientkey with an AES-128 key that the constructor derives once from a seed and
 * keeps for every later decrypt call.
 */
package com.jalvirex.tbservice.util;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;

/**
 * clientkey的AES解密<br>
 * 密钥：种子(UTF-8)的MD5摘要，共16字节(AES-128)；未给种子时用默认种子"tbservice"<br>
 * 算法：AES/ECB/PKCS5Padding；密文：加密结果的十六进制串(大小写均可)<br>
 * 明文格式：uid|x|y
 */
public class AES {
	private static Logger logger = Logger.getLogger(AES.class);

	private static final String DEFAULT_SEED = "tbservice";

	private SecretKeySpec key = null;

	public AES() {
		this(DEFAULT_SEED);
	}

	public AES(String seed) {
		try {
			// An MD5 digest is 16 bytes, exactly an AES-128 key; if this fails, e.g. on a null
			// seed, the error is only logged and key stays null, so decrypt then ends in "".
			byte[] digest = MessageDigest.getInstance("MD5").digest(seed.getBytes("UTF-8"));
			key = new SecretKeySpec(digest, "AES");
		} catch (Exception ex) {
			logger.error("", ex);
		}
	}

	/**
	 * 解密十六进制密文，无法解密时返回空串
	 * 
	 * @param hexText String
	 * @return String
	 */
	public String decrypt(String hexText) {
		try {
			// Each pair of hex digits becomes one byte, e.g. "ff" parses to 255 and is cast to -1;
			// with an odd length the last digit is dropped, and a non-hex pair throws and ends in
			// "".
			byte[] data = new byte[hexText.length() / 2];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(hexText.substring(i * 2, i * 2 + 2), 16);
			}
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(data), "UTF-8");
		} catch (Exception ex) {
			logger.warn("clientkey解密失败：" + ex.getMessage());
			return "";
		}
	}
}
