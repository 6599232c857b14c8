/*
 * Counts online users and concurrent requests in atomic counters that callers raise and lower, and
 * counts how often each function is opened today and overall. When limitVisit.is_use is 1, the
 * static block runs the private constructor, which starts a daemon CountDataThread. That thread's
 * constructor loads saved peaks and function counts from user_statistics.property in the
 * configured directory. Its loop then polls the counters, raises the day and historical peaks, and
 * writes changed values back as "count|millis" entries. Day values reset whenever the yyyyMMdd
 * date string changes.
 */
package com.jalvirex.tbservice.util;

import com.jalvirex.base.config.Configuration;
import com.jalvirex.base.jdbc.DataRow;
import com.jalvirex.base.util.ConvertHelper;
import com.jalvirex.base.util.FileHelper;
import com.jalvirex.base.util.PropertiesHelper;
import com.jalvirex.base.util.StringHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 * 用户使用系统统计信息管理：在线用户数、系统并发数及打开交易次数的统计与记录
 */
public class UserStatisticsManage {
	
	private static Logger logger = Logger.getLogger(UserStatisticsManage.class);
	
	//监控文件所在目录
	private static String MONITOR_FILE_DIR = "";

	//统计信息配置监控文件名
	private static final String MONITOR_FILE_NAME = "user_statistics.property";
	
	//最大在线人数key前缀
	private static final String MAX_ONLINE_KEY_PREFIX = "online_";
	
	//历史最大在线人数
	private static final String MAX_HIS_ONLINE_KEY = "his_online";
	
	//最大并发数key前缀
	private static final String MAX_CONCURRENT_KEY_PREFIX = "concurrent_";
	
	//历史最大并发数
	private static final String MAX_HIS_CONCURRENT_KEY = "his_concurrent";
	
	//当天各交易打开次数
	private static final Map<String, AtomicInteger> FUNC_COUNT = new ConcurrentHashMap<String, AtomicInteger>();
	
	//历史各交易打开次数
	private static final Map<String, AtomicInteger> HIS_FUNC_COUNT = new ConcurrentHashMap<String, AtomicInteger>();
		
	//记录当天最大在线用户数
	private static int MAX_DAY_ONLINE_COUNT = 0;
	
	//记录历史最大在线用户数
	private static int MAX_HIS_ONLINE_COUNT = 0;
	
	//记录当天最大并发数
	private static int MAX_DAY_CONCURRENT_COUNT = 0;
	
	//记录历史最大并发数
	private static int MAX_HIS_CONCURRENT_COUNT = 0;
	
	/**
	 * 私有构造函数
	 */
	private UserStatisticsManage() {
		// Only a value of 1 starts the thread. Otherwise peaks stay 0 and nothing is read from or
		// written to disk, though the live counters and addFuncCount still work in memory.
		boolean isUse = Configuration.getInt("limitVisit.is_use") == 1;
		if(isUse) {
			//获取监控文件所在目录
			MONITOR_FILE_DIR = Configuration.getString("limitVisit.monitor_file_dir");
			// An empty directory is only logged; the thread still starts and builds its file path
			// from the empty value.
			if(StringHelper.isEmpty(MONITOR_FILE_DIR)) {
				logger.warn("configuration.xml中未配置用户统计监控文件地址[limitVisit.monitor_file_dir]");
			}
			//启动获取记录统计信息线程
			CountDataThread countDataThread = new CountDataThread();
			// A daemon thread does not keep the JVM alive after the application's other threads
			// end.
			countDataThread.setDaemon(true);
			countDataThread.start();
		}
	}
	
	//在线用户计数器
	private static AtomicInteger onlineCounter = new AtomicInteger();
	
	//记录系统并发数计数器
	private static AtomicInteger concurrentCounter = new AtomicInteger();

	/**
	 * 静态构造函数
	 */
	static {
		// This block must stay after every static field initializer. Static initialization runs in
		// textual order, so the counters already exist here, and the MAX_* = 0 initializers have
		// already run. If it moved earlier, those later initializers would wipe the peaks the
		// thread constructor just loaded from the file.
		new UserStatisticsManage();
	}
	
	/**
	 * 新增在线人员，并返回当前在线用户总数
	 */
	public static int addOnlineCounter() {
		// Returns the value after the increment, so the first caller gets 1.
		int count = onlineCounter.incrementAndGet();
		if(logger.isInfoEnabled()) {
			logger.info("新增在线人员：当前在线人数为[" + count + "]");
		}
		return count;
	}
	
	/**
	 * 减少在线人员，并返回当前在线用户总数
	 */
	public static int decrementOnlineCounter() {
		int count = onlineCounter.decrementAndGet();
		if(logger.isInfoEnabled()) {
			logger.info("减少在线人员：当前在线人数为[" + count + "]");
		}
		return count;
	}
	
	/**
	 * 返回当前在线用户数
	 */
	public static int getOnlineUserCount() {
		return onlineCounter.get();
	}
	
	/**
	 * 返回当天最大在线用户数
	 */
	public static int getDayMaxOnlineUserCount() {
		// This value is set by the background thread on its next poll, so it can trail the live
		// counter by about one 10 ms cycle. It stays 0 when statistics are disabled.
		return MAX_DAY_ONLINE_COUNT;
	}
	
	/**
	 * 返回历史最大在线用户数
	 */
	public static int getHisMaxOnlineUserCount() {
		return MAX_HIS_ONLINE_COUNT;
	}
	
	/**
	 * 新增系统并发数，并返回当前系统并发数
	 */
	public static int addConcurrentCounter() {
		//记录系统系统并发数
		int count = concurrentCounter.incrementAndGet();
		if(logger.isInfoEnabled()) {
			logger.info("新增系统并发数：当前系统并发数为[" + count + "]");
		}
		return count;
	}
	
	/**
	 * 减少系统并发数，并返回当前系统并发数
	 */
	public static int decrementConcurrentCounter() {
		//记录系统系统并发数
		int count = concurrentCounter.decrementAndGet();
		if(logger.isInfoEnabled()) {
			logger.info("减少系统并发数：当前系统并发数为[" + count + "]");
		}
		return count;
	}
	
	/**
	 * 返回当前系统并发数
	 */
	public static int getConcurrentCounter() {
		return concurrentCounter.get();
	}
	
	/**
	 * 返回当天最大并发数
	 */
	public static int getDayMaxConcurrentCounter() {
		return MAX_DAY_CONCURRENT_COUNT;
	}
	
	/**
	 * 返回历史最大并发数
	 */
	public static int getHisMaxConcurrentCounter() {
		return MAX_HIS_CONCURRENT_COUNT;
	}
	
	/**
	 * 交易打开次数加一，返回当天和历史打开次数
	 */
	public static synchronized DataRow addFuncCount(String func) {
		// The method is synchronized so two first-time callers for the same func cannot both
		// create and store separate counters and lose one increment. Example: the first call for
		// "abc" creates both counters at 0, increments them, and returns func_count 1 and
		// his_func_count 1.
		AtomicInteger hisCount = HIS_FUNC_COUNT.get(func);
		AtomicInteger fCount  = FUNC_COUNT.get(func);
		if(null == hisCount) {
			hisCount = new AtomicInteger(0);
			HIS_FUNC_COUNT.put(func, hisCount);
		}
		if(null == fCount) {
			fCount = new AtomicInteger(0);
			FUNC_COUNT.put(func, fCount);
		}
		hisCount.incrementAndGet();
		fCount.incrementAndGet();
		DataRow data = new DataRow();
		data.set("func_count", FUNC_COUNT.get(func));
		data.set("his_func_count", HIS_FUNC_COUNT.get(func));
		return data;
	}
	
	/**
	 * 记录当前统计数据线程
	 */
	class CountDataThread extends Thread {
		
		private String filePath = "";
		
		private Properties properties = null;  //保存相关信息
		
		private String currDate = "";  //当前日期
		
		/**
		 * This formatter is used only from this object's constructor and from its own run loop,
		 * never from two threads at the same time.
		 */
		private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		
		/**
		 * The constructor runs on the class-initializing thread before start(). It fixes filePath
		 * and fills the shared peak fields and maps before any polling begins.
		 */
		private CountDataThread() {
			filePath = UserStatisticsManage.MONITOR_FILE_DIR;
			if(!filePath.endsWith("/")) {
				filePath += "/";
			}
			filePath += MONITOR_FILE_NAME;
			
			//处理路径
			filePath = FileHelper.normalize(filePath);
			
			//判断配置文件是否存在
			if(!FileHelper.exists(filePath)) {
				// The file is created first so a fresh install still has a file to load. Whether
				// loading returns properties decides if run() does any work.
				FileHelper.createNewFile(filePath);
			}
			
			//获取当前日期
			currDate = getShortTimeStr();
			
			//加载配置文件
			properties = PropertiesHelper.loadProperties(filePath);
			// If loading fails, properties stays null, the peaks stay 0, and run() exits at once
			// with a warning.
			if(properties != null) {
				
				//获取当天最大在线用户数信息: 当天最大在线用户数|时间
				String onlineStr = PropertiesHelper.getString(getOnlineUserKey(), properties);
				// Stored values look like "57|" followed by the save time in millis. The indexOf >
				// 0 test requires at least one character before the bar, and the text before it
				// becomes the count, here 57. Only today's online_ entry is read; older days'
				// entries stay in the file unused.
				if(StringHelper.isNotEmpty(onlineStr) && onlineStr.indexOf("|") > 0) {
					String onlineNum = onlineStr.substring(0, onlineStr.indexOf("|"));
					MAX_DAY_ONLINE_COUNT = ConvertHelper.strToInt(onlineNum);
				}
				
				//获取历史最大在线用户数信息：在线用户数|时间
				String hisOnlineStr = PropertiesHelper.getString(getHisOnlineUserKey(), properties);
				if(StringHelper.isNotEmpty(hisOnlineStr) && hisOnlineStr.indexOf("|") > 0) {
					String hisOnlineNum = hisOnlineStr.substring(0, hisOnlineStr.indexOf("|"));
					MAX_HIS_ONLINE_COUNT = ConvertHelper.strToInt(hisOnlineNum);
				}
				
				//获取当天最大并发数信息：最大并发数|时间
				String concurrentStr = PropertiesHelper.getString(getConcurrentKey(), properties);
				if(StringHelper.isNotEmpty(concurrentStr) && concurrentStr.indexOf("|") > 0) {
					String concurrentNum = concurrentStr.substring(0, concurrentStr.indexOf("|"));
					MAX_DAY_CONCURRENT_COUNT = ConvertHelper.strToInt(concurrentNum);
				}
				
				//获取历史最大并发数信息：历史最大并发数|时间
				String hisConcurrentStr = PropertiesHelper.getString(getHisConcurrentKey(), properties);
				if(StringHelper.isNotEmpty(hisConcurrentStr) && hisConcurrentStr.indexOf("|") > 0) {
					String hisConcurrentNum = hisConcurrentStr.substring(0, hisConcurrentStr.indexOf("|"));
					MAX_HIS_CONCURRENT_COUNT = ConvertHelper.strToInt(hisConcurrentNum);
				}
				
				//获取当天打开交易统计数信息: 打开次数|时间，key为funcno_交易_当天日期
				Set<String> funcs = properties.stringPropertyNames();
				for(String key : funcs) {
					// Only entries dated today are loaded. For "funcno_abc_" plus an 8-digit date
					// the key length is 19, so substring(7, 10) yields "abc".
					if(!key.matches("funcno_.+_" + currDate)) {
						continue;
					}
					String func = key.substring("funcno_".length(), key.length() - currDate.length() - 1);
					String funcStr = PropertiesHelper.getString(key, properties);
					if(StringHelper.isNotEmpty(funcStr) && funcStr.indexOf("|") > 0) {
						String funcNum = funcStr.substring(0, funcStr.indexOf("|"));
						FUNC_COUNT.put(func, new AtomicInteger(ConvertHelper.strToInt(funcNum)));
					}
				}	
				
				//获取历史打开交易统计数信息: 打开次数|时间，key为his_funcno交易
				Set<String> his_funcs = properties.stringPropertyNames();
				for(String key : his_funcs) {
					// Historical keys have no separator after the prefix, so "his_funcnoabc" gives
					// "abc". Day keys never start with this prefix, so the two loops do not
					// overlap.
					if(!key.startsWith("his_funcno")) {
						continue;
					}
					String his_func = key.substring("his_funcno".length());
					String funcStr = PropertiesHelper.getString(key, properties);
					if(StringHelper.isNotEmpty(funcStr) && funcStr.indexOf("|") > 0) {
						String funcNum = funcStr.substring(0, funcStr.indexOf("|"));
						HIS_FUNC_COUNT.put(his_func, new AtomicInteger(ConvertHelper.strToInt(funcNum)));
					}
				}
			}
		}
		
		public void run() {
			
			//未获取到监控文件，则此线程不再进行监控
			if(properties == null) {		
				logger.warn("记录最大在线用户和最大并发数失败，失败原因：请检查监控文件["
						+ filePath + "]是否正确，文件是否有可写权限");
				return;
			}
			
			while(true) {
				try {
					// Polls about every 10 ms. An interrupt during the sleep ends the thread.
					Thread.sleep(10L);
				} catch(InterruptedException e) {
					logger.error("", e);
					return;
				}
				
				try {
					//判断是否需要将信息保存到文件
					boolean isSave = false;
					
					String _currDate = getShortTimeStr();
					// On a date change, the day peaks go back to 0 and every known function gets a
					// fresh zero counter under the same key. The historical values are left as
					// they are.
					if(!_currDate.equals(currDate)) {
						
						//直接初始化
						MAX_DAY_ONLINE_COUNT = 0;
						MAX_DAY_CONCURRENT_COUNT = 0;
						
						//将当天各交易打开次数置0
						Iterator<String> keys = FUNC_COUNT.keySet().iterator();
						while(keys.hasNext()) {
							String key = keys.next();
							// Replacing the value of an existing key while iterating a
							// ConcurrentHashMap is allowed; its iterator does not throw on
							// concurrent changes.
							FUNC_COUNT.put(key,new AtomicInteger(0));
						}
						currDate = _currDate;
					}
					
					//获取当前系统并发数，判断是否需要更新当天最大并发数和历史最大并发数
					int concurrentCount = getConcurrentCounter();
					// The day and historical peaks are checked separately, so a new all-time high
					// updates both fields and both file entries in the same pass.
					if(concurrentCount > MAX_DAY_CONCURRENT_COUNT) {
						MAX_DAY_CONCURRENT_COUNT = concurrentCount;
						
						//保存到文件中
						properties.put(getConcurrentKey(), 
								concurrentCount + "|" + System.currentTimeMillis());
						isSave = true;
					}
					if(concurrentCount > MAX_HIS_CONCURRENT_COUNT) {
						MAX_HIS_CONCURRENT_COUNT = concurrentCount;
						
						//保存到文件中
						properties.put(getHisConcurrentKey(), 
								concurrentCount + "|" + System.currentTimeMillis());
						isSave = true;
					}
					
					//获取当前在线用户数，判断是否需要更新当天最大在线用户数和历史最大在线用户数
					int onlineCount = getOnlineUserCount();
					if(onlineCount > MAX_DAY_ONLINE_COUNT) {
						MAX_DAY_ONLINE_COUNT = onlineCount;
						
						//保存到文件中
						properties.put(getOnlineUserKey(), 
								onlineCount + "|" + System.currentTimeMillis());
						isSave = true;
					}
					if(onlineCount > MAX_HIS_ONLINE_COUNT) {
						MAX_HIS_ONLINE_COUNT = onlineCount;
						
						//保存到文件中
						properties.put(getHisOnlineUserKey(), 
								onlineCount + "|" + System.currentTimeMillis());
						isSave = true;
					}
					
					//循环打开交易
					Set<String> funcs = FUNC_COUNT.keySet();
					// Every known function is rewritten with a fresh timestamp on each pass. Once
					// any function has been opened or loaded, isSave is true and the file is
					// rewritten on every cycle.
					for(String func : funcs) {
						int funcCount = FUNC_COUNT.get(func).intValue();
						properties.put(getFuncKey(func), 
								funcCount + "|" + System.currentTimeMillis());
						isSave = true;
					}	
					//循环打开交易
					Set<String> his_funcs = HIS_FUNC_COUNT.keySet();
					for(String his_func : his_funcs) {
						int funcCount = HIS_FUNC_COUNT.get(his_func).intValue();
						properties.put(getHisFuncKey(his_func), 
								funcCount + "|" + System.currentTimeMillis());
						isSave = true;
					}
					
					//如果有需要保存的数据
					if(isSave) {
						// Saves the whole Properties object, including entries from earlier days
						// that were loaded at startup.
						PropertiesHelper.savePropertiesFile(properties, filePath);
					}
				} catch(Exception ex) {
					// Any other failure, such as a write error, is logged and the loop keeps
					// running.
					logger.error(ex.getMessage(), ex);
				}
			}
		}
		
		//获取当前日期
		private String getShortTimeStr() {
			return dateFormat.format(new Date());
		}
		
		//获取保存当天最大在线用户数 key
		private String getOnlineUserKey() {
			// The key includes the date read again from the clock, so each day's peak gets its own
			// entry, for example "online_" plus yyyyMMdd.
			return MAX_ONLINE_KEY_PREFIX + getShortTimeStr();
		}
		
		//获取保存历史最大在线用户数 key
		private String getHisOnlineUserKey() {
			return MAX_HIS_ONLINE_KEY;
		}
		
		//获取保存当天最大并发数 key
		private String getConcurrentKey() {
			return MAX_CONCURRENT_KEY_PREFIX + getShortTimeStr();
		}
		
		//获取保存历史最大并发数 key
		private String getHisConcurrentKey() {
			return MAX_HIS_CONCURRENT_KEY;
		}
		
		//获取打开交易统计 key
		private String getFuncKey(String func) {
			return "funcno_"+func + "_" + getShortTimeStr();
		}
		
		//获取历史交易统计 key
		private String getHisFuncKey(String func) {
			// Unlike the day key, this key has no separator or date, which matches how the
			// constructor parses "his_funcno" keys.
			return "his_funcno" + func;
		}
	}	
}
