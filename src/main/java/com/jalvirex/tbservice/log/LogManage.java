/*
 * Sends log records to the asynchronous writer in LogThread. The main method is a standalone
 * demonstration of a bounded queue and does no logging.
 */
package com.jalvirex.tbservice.log;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

/**
 * @Purpose:日志管理
 */
public class LogManage {

	// logger
	private static Logger logger = Logger.getLogger(LogManage.class);

	/**
	 * 添加日志
	 * 
	 * @param log
	 */
	public static void addLog(Log log) {
		// The first call loads LogThread, whose static setup starts the writer threads before the
		// record is queued.
		LogThread.addLog(log);
	}

	public static void main(String[] args) {
		// Trace with capacity 2: offers of "1" and "2" succeed (size 1, then 2), each poll frees
		// one slot so "3" and "4" also succeed, and the loop prints 3 then 4.
		LinkedBlockingQueue queue = new LinkedBlockingQueue(2);
		boolean flag = queue.offer("1");
		System.out.println("1" + flag + ":" + queue.size() );

		flag = queue.offer("2");
		System.out.println("2" + flag + ":" + queue.size() );
		
		queue.poll() ;
		flag = queue.offer("3");
		System.out.println("3" + flag + ":" + queue.size() );
		
		queue.poll() ;
		flag = queue.offer("4");
		System.out.println("4" + flag + ":" + queue.size() );
		
		int len = queue.size() ;
		
		Iterator iter = queue.iterator();
        while(iter.hasNext()) {
            String str = (String) iter.next();
            System.out.println(str);
        }
	}

}
