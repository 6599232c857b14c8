/*
 * Background sweep for SessionManage's cached per-user data. Every minute it drops the entry of
 * any user whose last recorded invoke time is more than 30 minutes old. It exits when interrupted;
 * any other exception is logged and the next cycle still runs.
 */
package com.jalvirex.tbservice.util;

import com.jalvirex.base.util.MapHelper;

import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 检测本地内存中的某个用户信息调用的时间，是否超过半个小时，超过的话，
 * 则清除该用户数据，以防内存泄漏
 */
class CheckMemData extends Thread {
	private static Logger logger = Logger.getLogger(CheckMemData.class);


	@Override
	public void run() {
		while (true) {
			try {
				Thread.sleep(60000);
				//返回session变量中缓存的所有数据
				Map<String,Map<String,Object>> memSessionVarData=SessionManage.getMemData();
				Iterator iter=memSessionVarData.entrySet().iterator();
				Long currTime=System.currentTimeMillis();
				while(iter.hasNext()){
	              Map.Entry<String,Map<String,Object>> entry=(Map.Entry<String,Map<String,Object>>) iter.next();
	              String uid = entry.getKey();
	              Map<String,Object> value=entry.getValue();
	              // Entries whose value is null, or whose last invoke time is zero or less, are
	              // never removed here.
	              if(value!=null){
	            	  long time=MapHelper.getLong(value,SessionManage.CLIENT_LAST_INVOKE_TIME);
	            	  if(time>0){
	            		  //如果时间超过调用时间半个小时，则将该用户数据删除掉
		            	  if((currTime-time)>(1800*1000)){
		            		  logger.info("========================删除了全局变量中的客户数据:"+uid);
		            		  // Removing through the iterator, not the map, keeps the ongoing
		            		  // iteration valid.
		            		  iter.remove();
		            	  }
	            	  }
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
