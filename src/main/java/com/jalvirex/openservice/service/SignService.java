/*
 * Rebuilds the signed text from the parameters and the merchant key, hashes it with MD5 and
 * compares the digest with the sign that was sent.
 */
package com.jalvirex.openservice.service;

import com.jalvirex.base.util.security.SecurityHelper;

import java.util.Map;
import java.util.TreeMap;

/**
 * 签名验证<br>
 * MD5：参数名按字典序排列，空值参数不参与，拼成 name1=value1&amp;name2=value2，
 * 末尾直接接上商户的签名key，取其UTF-8字节的MD5(32位十六进制)，与sign忽略大小写比较
 */
public class SignService {

	/**
	 * MD5验签
	 * 
	 * @param params 参与签名的参数(不含sign)
	 * @param signKey 商户签名key
	 * @param sign 请求中的签名
	 * @return 签名是否正确
	 */
	public boolean verifyByMd5(Map<String, String> params, String signKey, String sign) {
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			// Only null values are skipped; an empty string still counts, e.g. {a="", b="2"} gives
			// "a=&b=2".
			if (entry.getValue() == null) {
				continue;
			}
			if (builder.length() > 0) {
				builder.append("&");
			}
			builder.append(entry.getKey()).append("=").append(entry.getValue());
		}
		// The key follows the last pair with no separator: {b=2, a=1} with key "key" gives
		// "a=1&b=2key".
		builder.append(signKey);
		return SecurityHelper.getMD5of32Str(builder.toString()).equalsIgnoreCase(sign);
	}
}
