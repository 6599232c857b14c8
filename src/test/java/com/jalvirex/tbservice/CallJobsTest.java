/*
 * Calls the sample functions through the app's servlets with WebAppServer's json, get and post
 * helpers, and checks rows, error codes and side effects such as inserts, dictionaries, images,
 * uploads and HTML escaping.
 */
package com.jalvirex.tbservice;

import static com.jalvirex.tbservice.WebAppServer.enc;
import static com.jalvirex.tbservice.WebAppServer.firstRow;
import static com.jalvirex.tbservice.WebAppServer.json;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * 通过web.xml中的servlet调用示例功能号
 */
public class CallJobsTest {

	@Test
	public void busFunctionGetsConfiguredParamsAndVariables() throws Exception {
		// The row holds the input name, the values filled from it, the configured channel and
		// exec_mode, and request data such as the client IP and a second-precision time.
		Map row = firstRow(json("/servlet/json?funcNo=1001&name=tom"));
		assertEquals("100100", String.valueOf(row.get("bus_no")));
		assertEquals("echo", row.get("bus_config_id"));
		assertEquals("tom", row.get("name"));
		assertEquals("tom", row.get("user"));
		assertEquals("hello_tom!", row.get("greeting"));
		assertEquals("web", row.get("channel"));
		assertEquals("jdbc", row.get("exec_mode"));
		assertEquals("127.0.0.1", row.get("client_ip"));
		assertTrue(String.valueOf(row.get("req_time")).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void bizcodeReachesTheSameFunction() throws Exception {
		// bizcode ECHO reaches the same bus number as funcNo 1001, while an unknown bizcode gives
		// -10014.
		Map result = json("/servlet/json?bizcode=ECHO&name=ann");
		assertEquals("0", result.get("error_no"));
		assertEquals("100100", String.valueOf(firstRow(result).get("bus_no")));
		assertEquals("-10014", json("/servlet/json?bizcode=nothing").get("error_no"));
	}

	@Test
	public void sqlSelectPageAndInsert() throws Exception {
		List rows = (List) json("/servlet/json?funcNo=1002&dept_id=1").get("results");
		assertEquals(2, rows.size());
		assertEquals("张三", ((Map) rows.get(0)).get("user_name"));

		// Page 2 with two rows per page starts at the third row, 王五; totalRows is checked only as
		// at least 3 because function 1003 adds rows.
		Map page = firstRow(json("/servlet/json?funcNo=1002&resultType=page&curPage=2&numPerPage=2"));
		assertEquals(2, page.get("currentPage"));
		assertEquals(2, page.get("numPerPage"));
		assertTrue((Integer) page.get("totalRows") >= 3);
		assertEquals("王五", ((Map) ((List) page.get("data")).get(0)).get("user_name"));

		// The Chinese name goes through enc; the new row is then the last one listed for dept 3.
		assertEquals("0", json("/servlet/json?funcNo=1003&user_name=" + enc("赵六") + "&dept_id=3").get("error_no"));
		rows = (List) json("/servlet/json?funcNo=1002&dept_id=3").get("results");
		assertEquals("赵六", ((Map) rows.get(rows.size() - 1)).get("user_name"));
	}

	@Test
	public void dictionaryListedFedByFunctionAndMissingId() throws Exception {
		// sys.sex is answered from local entries and sys.dept through a function, here reached by
		// bizcode dict; a missing dictId and an unknown one have separate codes.
		List sex = (List) json("/servlet/json?funcNo=1004&dictId=sys.sex").get("results");
		assertEquals("男", ((Map) sex.get(0)).get("label"));
		assertEquals("2", ((Map) sex.get(1)).get("value"));

		List dept = (List) json("/servlet/json?bizcode=dict&dictId=sys.dept").get("results");
		assertEquals("研发部", ((Map) dept.get(0)).get("label"));
		assertEquals("1", ((Map) dept.get(0)).get("value"));

		Map missing = json("/servlet/json?funcNo=1004");
		assertEquals("-90010001", missing.get("error_no"));
		assertEquals("数据字典ID不能为空", missing.get("error_info"));
		assertEquals("-90010002", json("/servlet/json?funcNo=1004&dictId=nothing").get("error_no"));
	}

	@Test
	public void imageServletWritesTheDecodedBytes() throws Exception {
		// The JSON call returns the image as Base64 and the image servlet writes the same bytes
		// decoded; bytes 1 to 3 of a PNG file read "PNG".
		String base64 = (String) firstRow(json("/servlet/json?funcNo=1005&image_id=1")).get("image_data");
		byte[] bytes = WebAppServer.getBytes("/servlet/image?funcNo=1005&image_id=1");
		assertArrayEquals(Base64.getDecoder().decode(base64), bytes);
		assertEquals("PNG", new String(Arrays.copyOfRange(bytes, 1, 4), "US-ASCII"));
	}

	@Test
	public void busServletAnswersJson() throws Exception {
		Map result = json("/servlet/bus?funcNo=1001&name=bob");
		assertEquals("0", result.get("error_no"));
		assertEquals("bob", firstRow(result).get("user"));
	}

	@Test
	public void missingAndUnknownFunctionNumbers() throws Exception {
		Map empty = json("/servlet/json?name=x");
		assertEquals("-10004", empty.get("error_no"));
		assertEquals("功能号为空", empty.get("error_info"));
		assertEquals("-10006", json("/servlet/json?funcNo=9999").get("error_no"));
	}

	@Test
	public void securityStackRefusesWithoutLogin() throws Exception {
		// Function 1006 is refused with -9999 when no user has logged in.
		Map result = json("/servlet/json?funcNo=1006");
		assertEquals("-9999", result.get("error_no"));
		assertEquals("您还未登录", result.get("error_info"));
	}

	@Test
	public void uploadReachesFunctionAsBase64AndTooLargeIsRefused() throws Exception {
		byte[] file = "file content 文件".getBytes("UTF-8");
		// The file part reaches function 1001 Base64-encoded under its part name, next to the
		// plain form field note.
		Map row = firstRow(WebAppServer.parse(upload(file)));
		assertEquals(Base64.getEncoder().encodeToString(file), row.get("photo"));
		assertEquals("memo", row.get("note"));

		// 1048577 bytes, one over 1 MiB, is refused with -10009.
		Map tooLarge = WebAppServer.parse(upload(new byte[1024 * 1024 + 1]));
		assertEquals("-10009", tooLarge.get("error_no"));
		assertTrue(((String) tooLarge.get("error_info")).startsWith("上传文件过大"));
	}

	@Test
	public void htmlIsEscapedExceptInListedFields() throws Exception {
		// The same "<b>" is escaped in title but left as is in content.
		Map row = firstRow(json("/servlet/json?funcNo=1001&title=" + enc("<b>") + "&content=" + enc("<b>")));
		assertEquals("&lt;b&gt;", row.get("title"));
		assertEquals("<b>", row.get("content"));
	}

	private String upload(byte[] file) throws Exception {
		// The multipart body is written by hand: CRLF line ends, a text part, a file part with
		// filename and content type, then the closing boundary with a trailing "--".
		String boundary = "----tbservice";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"note\"\r\n\r\nmemo\r\n"
				+ "--" + boundary + "\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"a.bin\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		body.write(file);
		body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		return WebAppServer.post("/servlet/json?funcNo=1001", "multipart/form-data; boundary=" + boundary, body.toByteArray());
	}
}
