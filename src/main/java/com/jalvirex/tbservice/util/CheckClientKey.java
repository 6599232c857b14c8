/*
 * Background sweep for ClientKeyManage's map of used keys. Once a minute it removes keys first
 * recorded more than 30 minutes earlier. It stops when interrupted; any other exception is logged
 * and the loop carries on.
 */
package com.jalvirex.tbservice.util;

import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 检测本地内存中的用过的clientkey数据,将过期的数据清除
 */
class CheckClientKey extends Thread {
	private static Logger logger = Logger.getLogger(CheckClientKey.class);

	@Override
	public void run() {
		while (true) {
			try {
				Thread.sleep(60000);
				//返回全部用过的clientkey数据
				Map<String,Long> useKeyData=ClientKeyManage.getMemUseKey();
				Iterator iter=useKeyData.entrySet().iterator();
				Long currTime=System.currentTimeMillis();
				while(iter.hasNext()){
	              Map.Entry<String,Long> entry=(Map.Entry<String,Long>) iter.next();
	              String key = entry.getKey();
	              Long time=entry.getValue();
	              //如果时间超过调用时间半个小时，则将该clientkey数据删除掉
	              if((currTime-time)>(1800*1000)){
	            	  logger.info("========================清除了clientkey:"+key);
	            	  iter.remove();
	              }
				}
			} catch (InterruptedException ex) {
				// 被中断时结束线程
				return;
			} catch (Exception ex) {
				logger.error("", ex);
			}
		}

	}
}
