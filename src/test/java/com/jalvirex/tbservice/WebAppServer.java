/*
 * Starts one embedded Jetty serving src/main/webapp on a free local port and gives tests helpers
 * that send HTTP requests to it and read the replies as bytes, UTF-8 text or JSON maps. Every
 * request goes through send, which calls start first, so the server comes up on the first request
 * and later calls reuse it. The server and baseUrl are static state shared by all tests in the
 * JVM, set once under the class lock.
 */
package com.jalvirex.tbservice;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * 测试用的嵌入式Jetty：按src/main/webapp及其web.xml启动本服务，同一JVM中只启动一次
 */
public class WebAppServer {

	/**
	 * Stays null until the first start; from then on it is the running server for the rest of the
	 * JVM, as nothing here stops it.
	 */
	private static Server server = null;
	private static String baseUrl = "";

	/**
	 * 启动服务，返回其地址
	 */
	public static synchronized String start() throws Exception {
		if (server == null) {
			// Port 0 lets the operating system pick a free port, so the real port is read back
			// from the first connector once the server has started.
			server = new Server(0);
			WebAppContext context = new WebAppContext("src/main/webapp", "/");
			// Parent-first loading makes the webapp take classes found on the test classpath from
			// there, so tests and servlets see the same classes and static state.
			context.setParentLoaderPriority(true);
			server.setHandler(context);
			server.start();
			baseUrl = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		}
		return baseUrl;
	}

	/**
	 * GET请求，返回应答内容
	 */
	public static byte[] getBytes(String path) throws Exception {
		return send(path, null, null);
	}

	/**
	 * GET请求，返回UTF-8文本
	 */
	public static String get(String path) throws Exception {
		return new String(getBytes(path), "UTF-8");
	}

	/**
	 * 按给定的内容类型POST
	 */
	public static String post(String path, String contentType, byte[] body) throws Exception {
		return new String(send(path, contentType, body), "UTF-8");
	}

	/**
	 * GET请求，把JSON应答转为Map
	 */
	public static Map json(String path) throws Exception {
		return parse(get(path));
	}

	public static Map parse(String json) throws Exception {
		return new ObjectMapper().readValue(json, Map.class);
	}

	/**
	 * JSON应答中的第一行结果
	 */
	public static Map firstRow(Map json) {
		// Expects a non-empty "results" list: a missing key gives a NullPointerException and an
		// empty list an IndexOutOfBoundsException.
		return (Map) ((List) json.get("results")).get(0);
	}

	public static String enc(String value) throws Exception {
		return URLEncoder.encode(value, "UTF-8");
	}

	private static byte[] send(String path, String contentType, byte[] body) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(start() + path).openConnection();
		// A null body sends a GET; setDoOutput makes HttpURLConnection send a POST instead.
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
		}
		// Status 400 and above is read from the error stream, so error bodies are returned instead
		// of getInputStream throwing.
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		for (int n; (n = in.read(chunk)) > 0;) {
			buf.write(chunk, 0, n);
		}
		in.close();
		return buf.toByteArray();
	}
}
