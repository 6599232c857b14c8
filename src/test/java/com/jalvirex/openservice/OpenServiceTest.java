/*
 * Calls the open service the way a merchant would: call builds a sorted, MD5-signed query, and
 * each case sends it to the servlet or the filter path and checks the answer fields or error_no.
 * The shared timestamp gives every built query a new sign, which matters because a sign passes
 * only once.
 */
package com.jalvirex.openservice;

import static com.jalvirex.tbservice.WebAppServer.enc;
import static com.jalvirex.tbservice.WebAppServer.firstRow;
import static com.jalvirex.tbservice.WebAppServer.json;
import static org.junit.Assert.assertEquals;

import com.jalvirex.tbservice.WebAppServer;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/**
 * 商户按README所述方式调用开放服务：业务参数Base64(或AES/DES加密)，参数按名排序拼接后加签名key取MD5
 */
public class OpenServiceTest {

	private static final String DATA = "{\"user\":\"tom\",\"amount\":\"10\"}";

	/**
	 * Starts at the current time and is incremented on every call, also across threads, so no two
	 * built queries share a timestamp.
	 */
	private static AtomicLong timestamp = new AtomicLong(System.currentTimeMillis());

	@Test
	public void signedCallRunsWithBusinessData() throws Exception {
		// With no encry_mode the data field is plain Base64 of the JSON; the echoed row shows both
		// fields and the bus number of the function os.echo reaches.
		Map row = firstRow(json(call("m001", "m001-sign-key", "bizcode=os.echo&data=" + base64(DATA))));
		assertEquals("tom", row.get("user"));
		assertEquals("10", row.get("amount"));
		assertEquals("200100", String.valueOf(row.get("bus_no")));
	}

	@Test
	public void aesAndDesDataAreDecrypted() throws Exception {
		Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// "m002-aes-key-16b" is 16 UTF-8 bytes, the AES-128 key length.
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("m002-aes-key-16b".getBytes("UTF-8"), "AES"));
		String aesData = Base64.getEncoder().encodeToString(aes.doFinal(DATA.getBytes("UTF-8")));
		assertEquals("tom", firstRow(json(call("m002", "m002-sign-key", "bizcode=os.echo&encry_mode=aes&data=" + aesData))).get("user"));

		Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// "m003-des" is exactly the 8 bytes a DES key takes.
		des.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec("m003-des".getBytes("UTF-8"))));
		String desData = Base64.getEncoder().encodeToString(des.doFinal(DATA.getBytes("UTF-8")));
		assertEquals("tom", firstRow(json(call("m003", "m003-sign-key", "bizcode=os.echo&encry_mode=des&data=" + desData))).get("user"));
	}

	@Test
	public void refusalsCarryTheirCodes() throws Exception {
		String data = "&data=" + base64(DATA);
		assertEquals("-10106", error("merchant_id=m001&bizcode=os.echo&timestamp=1" + data + "&sign=0123"));
		// Each case below breaks one rule of an otherwise valid call: an unknown or missing
		// merchant, funcNo instead of bizcode, an unsupported charset, format or encry_mode,
		// merchants m005 to m007 with their own refusal codes, m004 allowed os.echo but not
		// os.other, and sign_type rsa or format xml giving -10199.
		assertEquals("-10101", error(call("nobody", "x", "bizcode=os.echo" + data)));
		assertEquals("-10101", error("bizcode=os.echo" + data));
		assertEquals("-10102", error(call("m001", "m001-sign-key", "funcNo=2001" + data)));
		assertEquals("-10103", error(call("m001", "m001-sign-key", "bizcode=os.echo&charset=latin1" + data)));
		assertEquals("-10104", error(call("m001", "m001-sign-key", "bizcode=os.echo&format=yaml" + data)));
		assertEquals("-10105", error(call("m001", "m001-sign-key", "bizcode=os.echo&encry_mode=rc4" + data)));
		assertEquals("-10115", error(call("m005", "m005-sign-key", "bizcode=os.echo" + data)));
		assertEquals("-10114", error(call("m006", "m006-sign-key", "bizcode=os.echo" + data)));
		assertEquals("-10113", error(call("m007", "m007-sign-key", "bizcode=os.echo" + data)));
		assertEquals("0", error(call("m004", "m004-sign-key", "bizcode=os.echo" + data)));
		assertEquals("-10116", error(call("m004", "m004-sign-key", "bizcode=os.other" + data)));
		assertEquals("-10199", error(call("m001", "m001-sign-key", "bizcode=os.echo&sign_type=rsa" + data)));
		assertEquals("-10199", error(call("m001", "m001-sign-key", "bizcode=os.echo&format=xml" + data)));
	}

	@Test
	public void sameSignIsUsedOnce() throws Exception {
		String path = call("m001", "m001-sign-key", "bizcode=os.echo&data=" + base64(DATA));
		// The first use passes; sending the very same query again, same timestamp and sign, is
		// refused with -10112.
		assertEquals("0", error(path));
		Map again = json(path);
		assertEquals("-10112", again.get("error_no"));
		assertEquals("商户登入token失败", again.get("error_info"));
	}

	@Test
	public void filterPassesGoodCallsAndStopsBadSigns() throws Exception {
		String good = call("m001", "m001-sign-key", "bizcode=os.echo&data=" + base64(DATA));
		// The same signed query sent to /openservice/call goes through the filter and still
		// reaches the echo function; a bad sign there gets a plain text refusal, not JSON.
		assertEquals("tom", firstRow(json(good.replace("/servlet/json", "/openservice/call"))).get("user"));
		String bad = "/openservice/call?merchant_id=m001&bizcode=os.echo&timestamp=1&sign=0123";
		assertEquals("您不允许调用此功能！", WebAppServer.get(bad));
	}

	@Test
	public void filterChecksConcurrentCallsEachWithItsOwnMerchant() throws Exception {
		ExecutorService pool = Executors.newFixedThreadPool(4);
		List<Future<Object>> users = new ArrayList<Future<Object>>();
		for (int i = 0; i < 200; i++) {
			// Even and odd i alternate between two merchants, and each body carries its own user
			// "u"+i, so a mixed-up answer shows.
			final String merchant = i % 2 == 0 ? "m001" : "m004";
			final String data = "bizcode=os.echo&data=" + base64("{\"user\":\"u" + i + "\"}");
			users.add(pool.submit(() -> firstRow(json(call(merchant, merchant + "-sign-key", data).replace("/servlet/json", "/openservice/call"))).get("user")));
		}
		for (int i = 0; i < users.size(); i++) {
			// Futures are read in submission order, which pairs each answer with the i that sent
			// it.
			assertEquals("u" + i, users.get(i).get());
		}
		pool.shutdown();
	}

	private String error(String path) throws Exception {
		// A full path starting with "/", such as one from call, is used as given; a bare query
		// gets the servlet prefix.
		return (String) json(path.startsWith("/") ? path : "/servlet/json?" + path).get("error_no");
	}

	/**
	 * 拼出带时间戳和签名的调用地址
	 */
	private String call(String merchantId, String signKey, String query) throws Exception {
		// TreeMap keeps names sorted for both the signed text and the URL; query pairs are put
		// after merchant_id and timestamp and replace them if they repeat a name.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("merchant_id", merchantId);
		params.put("timestamp", String.valueOf(timestamp.incrementAndGet()));
		for (String pair : query.split("&")) {
			// Splitting at the first '=' keeps later '=' in the value, such as Base64 padding in
			// data; a pair without '=' makes substring throw.
			params.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
		}
		StringBuilder plain = new StringBuilder();
		StringBuilder url = new StringBuilder("/servlet/json?");
		for (Map.Entry<String, String> entry : params.entrySet()) {
			plain.append(plain.length() > 0 ? "&" : "").append(entry.getKey()).append("=").append(entry.getValue());
			// plain takes the raw values and url the values passed through enc, so the sign is
			// computed over the unencoded text.
			url.append(entry.getKey()).append("=").append(enc(entry.getValue())).append("&");
		}
		byte[] md5 = MessageDigest.getInstance("MD5").digest((plain + signKey).getBytes("UTF-8"));
		// %032x on a positive BigInteger gives 32 lowercase hex digits with leading zeros kept,
		// e.g. a digest starting with byte 0x0a still begins "0a".
		return url.append("sign=").append(String.format("%032x", new BigInteger(1, md5))).toString();
	}

	private static String base64(String text) throws Exception {
		return Base64.getEncoder().encodeToString(text.getBytes("UTF-8"));
	}
}
