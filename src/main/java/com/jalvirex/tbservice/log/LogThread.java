/*
 * Buffers log records in a static queue bounded at 500 and writes them to disk on daemon worker
 * threads. Loading the class builds the single instance, whose constructor starts 500 writers that
 * each block on take(). addLog never blocks and drops a record when the queue is full. Each
 * record's content goes to a file named by the uppercase MD5 of its parameters under
 * dirPath/funcNo, and a summary line is appended to invokeLog.txt there.
 */
package com.jalvirex.tbservice.log;

import com.jalvirex.base.util.DateHelper;
import com.jalvirex.base.util.FileHelper;
import com.jalvirex.base.util.StringHelper;
import com.jalvirex.base.util.security.SecurityHelper;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

class LogThread extends Thread {
	// logger
	private static Logger logger = Logger.getLogger(LogThread.class);

	// 日志队列长度
	private static final int logWriteQueueSize = 500;

	// 日志队列
	private static LinkedBlockingQueue<Log> queue = new LinkedBlockingQueue<Log>(
			logWriteQueueSize);

	// 此类的一个实例
	private static LogThread logThread = new LogThread();

	static {
		// 开启此扫描线程
		logThread.setDaemon(true);
		// As a daemon, this thread does not keep the JVM running.
		logThread.start();
	}

	/**
	 * 构造函数
	 */
	private LogThread() {
		// The queue is initialized before the instance, so it already exists when these workers
		// start taking from it.
		for (int i = 0; i < logWriteQueueSize; i++) {
			LogWriteThread logThreads = new LogWriteThread();
			// The names run from print_busresult_log0 to print_busresult_log499.
			Thread thread = new Thread(logThreads, "print_busresult_log" + i);
			thread.setDaemon(true);
			thread.start();
		}
	}

	/**
	 * 添加日志
	 * 
	 * @param log
	 */
	public static void addLog(Log log) {
		// offer returns false at once when 500 records are pending, rather than waiting for space.
		boolean flag = queue.offer(log);
		if (flag == false) {
			// A dropped record is only reported here and is not retried.
			logger.info("===============记录请求BUS接口日志失败，原因是日志队列已满，当前队列数量["
					+ queue.size() + "]，BUS接口请求结果：【功能号["
					+ log.getFuncNo() + "] 入参[" + log.getParamArr()
					+ "] 请求结果[" + log.getContent() + "]】");
		}
	}

	/**
	 * 线程启动
	 */
	public void run() {
		while (true) {
			try {
				// This thread does no work beyond sleeping; an interrupt ends it.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				logger.error(e.getMessage(), e);
				return;
			}
		}
	}

	/**
	 * 日志线程
	 */
	private class LogWriteThread extends Thread {

		public LogWriteThread() {
		}

		private void writeLog(Log log) {
			int funcNo = log.getFuncNo();
			String dirPath = log.getDirPath();
			String paramArr = log.getParamArr();
			String content = log.getContent();

			// 入参取MD5作为文件名
			String saveFileName = SecurityHelper.getMD5of32Str(paramArr).toUpperCase();
			// The same funcNo and paramArr always give the same file path.
			dirPath = dirPath + "/" + funcNo;
			String filePath = dirPath + "/" + saveFileName;
			filePath = FileHelper.normalize(filePath);
			FileHelper.writeToFile(filePath, content, "GBK");

			FileWriter writer = null;
			try {
				if (!FileHelper.exists(dirPath + "/invokeLog.txt")) {
					FileHelper.createNewFile(dirPath + "/invokeLog.txt");
				}
				// True opens the file in append mode, keeping earlier lines.
				writer = new FileWriter(dirPath + "/invokeLog.txt", true);
				StringBuffer logBuffer = new StringBuffer();
				logBuffer.append(DateHelper.formatDate(new Date())).append(" ");
				logBuffer.append("入参[").append(paramArr).append("] MD5文件名[").append(
						saveFileName).append("]").append(" ");
				logBuffer.append("请求结果[").append(content).append("]");
				// Each entry ends with CRLF.
				writer.write(logBuffer.toString() + "\r\n");
			} catch (IOException e) {
				logger.error("", e);
			} finally {
				try {
					if (writer != null) {
						writer.close();
					}
				} catch (IOException e) {
					logger.error("", e);
				}
			}
		}

		public void run() {
			while (true) {
				Log log = null;
				try {
					log = queue.take();
					// Records with an empty dirPath are taken off the queue but never written.
					if (log != null && StringHelper.isNotEmpty(log.getDirPath())){
						writeLog(log);
					}
				} catch (InterruptedException e) {
					// An interrupt is logged and ends this writer thread.
					logger.error(e.getMessage(), e);
					return;
				} finally {
					log = null;
				}
			}
		}
	}
}
