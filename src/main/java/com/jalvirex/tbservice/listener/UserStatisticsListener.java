/*
 * Keeps the site-wide online-user count in UserStatisticsManage in step with HTTP sessions. Each
 * created session adds one, and each destroyed event that carries a non-null session removes one.
 */
package com.jalvirex.tbservice.listener;

import com.jalvirex.tbservice.util.UserStatisticsManage;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * 整站在线用户统计
 */
public class UserStatisticsListener implements HttpSessionListener{

	public void sessionCreated(HttpSessionEvent httpSessionEvent) {
		UserStatisticsManage.addOnlineCounter();
	}

	public void sessionDestroyed(HttpSessionEvent httpSessionEvent) {
		//减掉统计的在线人数
		if (httpSessionEvent.getSession() != null) {
	        UserStatisticsManage.decrementOnlineCounter();
	    }
	}

}
