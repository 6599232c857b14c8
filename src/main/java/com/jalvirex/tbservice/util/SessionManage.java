/*
 * Keeps copies of HTTP session attributes in a static concurrent map keyed by uuid, so they can be
 * restored into another session. sessionToMem snapshots every attribute plus a timestamp, and
 * memToSession writes a snapshot back. A daemon CheckMemData thread is started once at class load.
 */
package com.jalvirex.tbservice.util;

import com.jalvirex.base.util.SessionHelper;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SessionManage{
	//缓存session数据,以uuid为key
	private static Map<String,Map<String, Object>> MEM_SESSION_VAR = new ConcurrentHashMap<String,Map<String, Object>>();
	
	/**
	 * Stored in each snapshot as the System.currentTimeMillis() value, and copied into the session
	 * by memToSession like any other entry.
	 */
	protected static String CLIENT_LAST_INVOKE_TIME = "client_last_invoke_time";
	static{
		//加载清除过期session数据线程
		CheckMemData checkMemData = new CheckMemData();
		// Being a daemon, the thread does not keep the JVM alive.
		checkMemData.setDaemon(true);
		checkMemData.start();
	}

	/**
	 * Returns the live shared map itself, so callers' changes affect the cache.
	 */
	public static Map getMemData(){
		return MEM_SESSION_VAR;
	}
	
	@SuppressWarnings("rawtypes")
	public static void memToSession(String uuid,HttpServletRequest request){
		Map userMemData = MEM_SESSION_VAR.get(uuid);
		// An unknown uuid leaves the session untouched.
		if(userMemData != null){
			HttpSession session = request.getSession();
			Iterator iter = userMemData.entrySet().iterator();
			while(iter.hasNext()){
				Map.Entry<String, Object> entry = (Map.Entry<String, Object>)iter.next();
				String key = entry.getKey();
				Object value = entry.getValue();
				session.setAttribute(key, value);
			}
		}
	}
	
	public static void sessionToMem(String uuid,HttpServletRequest request){
		//如果缓存中有对应session数据值，先清除缓存,然后重新添加到缓存
		if(MEM_SESSION_VAR.containsKey(uuid)){
			// Between this removal and the later put, other threads see no entry for the uuid.
			MEM_SESSION_VAR.remove(uuid);
		}
		Map<String, Object> userMemData = new HashMap<String,Object>();
		String sessionName = null;
		Object sessionValue = null;
		HttpSession session = request.getSession();
		Enumeration en = session.getAttributeNames();
		while(en.hasMoreElements()){
			sessionName = (String) en.nextElement();
			sessionValue = SessionHelper.getObject(sessionName,session);
			userMemData.put(sessionName, sessionValue);
		}
		// Written after the attributes, so it replaces any session attribute of the same name.
		userMemData.put(CLIENT_LAST_INVOKE_TIME, System.currentTimeMillis());
		MEM_SESSION_VAR.put(uuid, userMemData);
	}
	
}
