/*
 * Exercises session and limit features through the running app and some managers directly:
 * clientkey sessions, the concurrency and visit limits, online and login counts, the invoke log,
 * bus config ids and interceptor order. Several checks poll a file or counter for a bounded time
 * because the state they read is written later.
 */
package com.jalvirex.tbservice;

import static com.jalvirex.tbservice.WebAppServer.firstRow;
import static com.jalvirex.tbservice.WebAppServer.json;
import static com.jalvirex.tbservice.util.ClientKeyManageTest.clientKey;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalvirex.base.config.Configuration;
import com.jalvirex.base.util.security.SecurityHelper;
import com.jalvirex.gateway.v2.result.Result;
import com.jalvirex.tbservice.config.BusConfigUtil;
import com.jalvirex.tbservice.interceptor.ActionInvocation;
import com.jalvirex.tbservice.interceptor.VisitInterceptor;
import com.jalvirex.tbservice.log.Log;
import com.jalvirex.tbservice.log.LogManage;
import com.jalvirex.tbservice.util.LoginStatisticsManage;
import com.jalvirex.tbservice.util.UserStatisticsManage;
import com.jalvirex.tbservice.util.UserVisitManage;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

/**
 * clientkey会话、并发及访问用户限制、统计、调用日志及配置读取
 */
public class SessionJobsTest {

	@Test
	public void mobileClientKeyCarriesSessionToTheNextKey() throws Exception {
		String uid = "m" + System.nanoTime();
		// clientKey builds a key from a seed and the plain text uid|1|x; the same uid with a new
		// middle part gives the session's next key.
		String first = clientKey("tbservice-mobile-seed", uid + "|1|x");
		Map row = firstRow(json("/servlet/mobile?clientsource=mobile&funcNo=1001&clientkey=" + first));
		// With no earlier call last_invoke is empty, and clientkey and clientsource are removed
		// from the inputs before the function sees them.
		assertEquals("", row.get("last_invoke"));
		assertFalse(row.containsKey("clientkey") || row.containsKey("clientsource"));

		String second = clientKey("tbservice-mobile-seed", uid + "|2|x");
		row = firstRow(json("/servlet/mobile?clientsource=mobile&funcNo=1001&clientkey=" + second));
		// The second key finds the session, and last_invoke is a 13-digit time in milliseconds.
		assertTrue(String.valueOf(row.get("last_invoke")).matches("\\d{13}"));

		// After the second key is used the first one is expired (-10013); an undecodable key is
		// invalid, and no key at all gives -10012.
		Map again = json("/servlet/mobile?clientsource=mobile&funcNo=1001&clientkey=" + first);
		assertEquals("-10013", again.get("error_no"));
		assertEquals("您的clientkey已过期", again.get("error_info"));
		assertEquals("您的clientkey无效", json("/servlet/mobile?funcNo=1001&clientkey=abcd").get("error_info"));
		assertEquals("-10012", json("/servlet/mobile?funcNo=1001").get("error_no"));
	}

	@Test
	public void sessionInterceptorDoesTheSameOnJson() throws Exception {
		String uid = "s" + System.nanoTime();
		String path = "/servlet/json?funcNo=1009&source=default&clientkey=";
		// Function 1009 on the json servlet, with source=default and the default seed, follows the
		// same rules as the mobile servlet.
		Map row = firstRow(json(path + clientKey("tbservice-default-seed", uid + "|1|x")));
		assertFalse(row.containsKey("clientkey") || row.containsKey("source"));
		row = firstRow(json(path + clientKey("tbservice-default-seed", uid + "|2|x")));
		assertTrue(String.valueOf(row.get("last_invoke")).matches("\\d{13}"));
		assertEquals("-10012", json("/servlet/json?funcNo=1009").get("error_no"));
	}

	@Test
	public void concurrentCallsOverTheLimitAreRefusedAndRecorded() throws Exception {
		int max = Configuration.getInt("limitVisit.max_concurrent");
		// Fills the limit with max requests that hang mid-body, so this call is number max+1 and
		// its message carries that count.
		List<Socket> held = holdRequests(max);
		try {
			Map busy = json("/servlet/json?funcNo=1001");
			assertEquals("-10011", busy.get("error_no"));
			assertEquals("系统繁忙，当前并发数" + (max + 1) + "，请稍候再试", busy.get("error_info"));
			Thread.sleep(100);
		} finally {
			for (Socket socket : held) {
				socket.close();
			}
			// After closing the sockets, waits up to 250 × 20 ms, 5 s, for the concurrent counter
			// to drop back to 0.
			for (int i = 0; i < 250 && UserStatisticsManage.getConcurrentCounter() > 0; i++) {
				Thread.sleep(20);
			}
		}
		assertEquals("0", json("/servlet/json?funcNo=1001").get("error_no"));
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
		Properties stats = monitorFile("concurrent_" + day);
		// The first '|'-separated part of his_concurrent must have reached at least max.
		assertTrue(Integer.parseInt(stats.getProperty("his_concurrent").split("\\|")[0]) >= max);
	}

	@Test
	public void sessionsMadeByCallsRaiseTheOnlineCount() throws Exception {
		int before = UserStatisticsManage.getOnlineUserCount();
		// The count rising by exactly one shows that this call opened one new session.
		json("/servlet/json?funcNo=1001");
		assertEquals(before + 1, UserStatisticsManage.getOnlineUserCount());
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
		Properties stats = monitorFile("online_" + day);
		assertTrue(Integer.parseInt(stats.getProperty("his_online").split("\\|")[0]) >= before + 1);
	}

	@Test
	public void visitLimitCountsSessionUsers() throws Exception {
		int max = Configuration.getInt("limitVisit.max_user_num");
		String prefix = "v" + System.nanoTime();
		VisitInterceptor interceptor = new VisitInterceptor();
		try {
			// Users 0 to max-1 fill the visit limit; user 0 calling again still passes as it is
			// already counted, while user max is refused with -10011.
			for (int i = 0; i < max; i++) {
				assertEquals(0, interceptor.intercept(invocation(prefix + i)).getErr_no());
			}
			assertEquals(0, interceptor.intercept(invocation(prefix + 0)).getErr_no());
			Result refused = interceptor.intercept(invocation(prefix + max));
			assertEquals(-10011, refused.getErr_no());
			assertEquals("系统繁忙，当前并发数" + max + "，请稍候再试", refused.getErr_info());
			assertEquals(max, UserVisitManage.getLoginUser().size());
			assertTrue(UserVisitManage.getLoginUser().get(0).getString("last_use_time").matches("\\d{4}-.*"));
		} finally {
			for (int i = 0; i < max; i++) {
				// Removes the test users so the shared visit list does not carry them into later
				// tests.
				UserVisitManage.removeVisitUser(invocation(prefix + i).getRequest());
			}
		}
		assertTrue(UserVisitManage.checkLoginInfo("admin", "888888"));
		assertFalse(UserVisitManage.checkLoginInfo("admin", "123456"));
	}

	@Test
	public void loginCountRisesByOneACall() {
		String func = "f" + System.nanoTime();
		// The first call for a new name gives func_count 1, and the second brings his_func_count
		// to 2.
		assertEquals("1", LoginStatisticsManage.loginCount(func).getString("func_count"));
		assertEquals("2", LoginStatisticsManage.loginCount(func).getString("his_func_count"));
	}

	@Test
	public void logManageWritesContentAndInvokeLog() throws Exception {
		File dir = Files.createTempDirectory("invoke").toFile();
		LogManage.addLog(new Log(1001, dir.getPath(), "name=tom", "{\"error_no\":0}"));
		// The content file sits in a folder per function number and is named by the uppercase MD5
		// of the input text.
		File content = new File(dir, "1001/" + SecurityHelper.getMD5of32Str("name=tom").toUpperCase());
		File invokeLog = new File(dir, "1001/invokeLog.txt");
		// The invoke log appears later, so this waits up to 100 × 50 ms, 5 s, for it to be
		// non-empty.
		for (int i = 0; i < 100 && !(invokeLog.exists() && invokeLog.length() > 0); i++) {
			Thread.sleep(50);
		}
		assertEquals("{\"error_no\":0}", new String(Files.readAllBytes(content.toPath()), "GBK"));
		assertTrue(new String(Files.readAllBytes(invokeLog.toPath())).contains("入参[name=tom]"));
	}

	@Test
	public void busConfigUtilReadsIdsOfEveryFile() {
		BusConfigUtil util = new BusConfigUtil("src/main/resources/config", "bus-functions.xml|openservice-functions.xml");
		// Both pipe-separated files are read and their ids merged into one set.
		assertEquals(new HashSet<String>(Arrays.asList("200001", "200002", "2001", "2002")), util.readerConfig());
	}

	@Test
	public void traceStackLogsAroundTheCall() throws Exception {
		final List<String> lines = new ArrayList<String>();
		// Collects each rendered message of the test interceptor's logger, so the order of the
		// before and after lines can be compared.
		AppenderSkeleton appender = new AppenderSkeleton() {
			protected void append(LoggingEvent event) {
				lines.add(event.getRenderedMessage());
			}
			public void close() {
			}
			public boolean requiresLayout() {
				return false;
			}
		};
		Logger logger = Logger.getLogger("com.jalvirex.tbservice.interceptor.TestInterceptor");
		logger.addAppender(appender);
		try {
			assertEquals("0", json("/servlet/json?funcNo=1007").get("error_no"));
		} finally {
			logger.removeAppender(appender);
		}
		assertEquals(Arrays.asList("=====测试拦载器调用接口前执行", "=====测试拦载器调用接口后执行"), lines);
	}

	/**
	 * 发出只有请求头的POST，使请求停在读取参数处，直到并发数达到count
	 */
	private List<Socket> holdRequests(int count) throws Exception {
		URL url = new URL(WebAppServer.start());
		List<Socket> sockets = new ArrayList<Socket>();
		int base = UserStatisticsManage.getConcurrentCounter();
		for (int i = 0; i < count; i++) {
			Socket socket = new Socket(url.getHost(), url.getPort());
			OutputStream out = socket.getOutputStream();
			// The headers claim a 100-byte body but only the 11 bytes "funcNo=1001" follow, so the
			// server waits for the rest and the request keeps counting as concurrent.
			out.write(("POST /servlet/json HTTP/1.1\r\nHost: localhost\r\n"
					+ "Content-Type: application/x-www-form-urlencoded\r\nContent-Length: 100\r\n\r\nfuncNo=1001")
					.getBytes("UTF-8"));
			out.flush();
			sockets.add(socket);
		}
		// Waits up to 100 × 20 ms, 2 s, until all held requests are counted above the starting
		// value.
		for (int i = 0; i < 100 && UserStatisticsManage.getConcurrentCounter() < base + count; i++) {
			Thread.sleep(20);
		}
		return sockets;
	}

	/**
	 * 读取统计文件，等到其中有key
	 */
	private Properties monitorFile(String key) throws Exception {
		File file = new File(Configuration.getString("limitVisit.monitor_file_dir"), "user_statistics.property");
		Properties properties = new Properties();
		// Reloads the file every 20 ms, up to 100 times, until the key shows up; the final assert
		// names a key that never did.
		for (int i = 0; i < 100 && properties.getProperty(key) == null; i++) {
			Thread.sleep(20);
			properties = new Properties();
			FileInputStream in = new FileInputStream(file);
			properties.load(in);
			in.close();
		}
		assertTrue(key, properties.getProperty(key) != null);
		return properties;
	}

	private ActionInvocation invocation(String userId) {
		// The session proxy answers every method with userId, and the request proxy answers every
		// method with that session.
		final HttpSession session = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpSession.class }, (proxy, method, args) -> userId);
		final HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletRequest.class }, (proxy, method, args) -> session);
		// Only getRequest returns the request; every other method, invoke included, returns a new
		// Result, from which the visit test reads error 0.
		return (ActionInvocation) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { ActionInvocation.class }, (proxy, method, args) ->
						"getRequest".equals(method.getName()) ? request : new Result());
	}
}
