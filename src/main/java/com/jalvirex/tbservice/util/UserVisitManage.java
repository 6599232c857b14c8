/*
 * Limits how many distinct session users can be active at once. The static block reads the
 * limitVisit.* settings, applies defaults, and, when limiting is on, starts a daemon CheckThread.
 * Every 10 seconds that thread drops users idle longer than idleMaxTime minutes. addVisitUser
 * records or refreshes a user's last-use time, keyed by a session attribute value, and throws
 * CustomException when the table is full. removeVisitUser, getLoginUser and checkLoginInfo remove
 * a user, list users, and check the configured credentials.
 */
package com.jalvirex.tbservice.util;

import com.jalvirex.base.config.Configuration;
import com.jalvirex.base.jdbc.DataRow;
import com.jalvirex.base.util.DateHelper;
import com.jalvirex.base.util.SessionHelper;
import com.jalvirex.base.util.StringHelper;
import com.jalvirex.tbservice.constant.ErrorEnum;
import com.jalvirex.tbservice.exception.CustomException;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

/**
 * 访问用户管理
 */
public class UserVisitManage {

    private static Logger logger = Logger.getLogger(UserVisitManage.class);

    //用户信息, 包含用户标识，最后使用时间
    private static ConcurrentHashMap<String, Long> USER_INFO = new ConcurrentHashMap<String, Long>();

    //是否启用用户访问数限制
    private static boolean isUse = false;

    //数据访问用户key，取sessionUserKey对应的值(session中)
    private static String sessionUserKey = "";

    //用户空闲多长时间后进入空闲状态，单位：分
    private static int idleMaxTime = 15;

    //最大同时访问用户数
    private static int maxUserNum = 100;

    //超过特定用户数提示信息
    private static String busyMsg = "";
    
    //登录标识
    private static String loginId = "";
    
    //登录密码
    private static String password = "";

    static{
    	//设置是否启用用户访问数限制
        isUse = Configuration.getInt("limitVisit.is_use") == 1;

        //数据访问用户key，取sessionUserKey对应的值(session中)
        sessionUserKey = Configuration.getString("limitVisit.session_user_key");

        //用户空闲多长时间后进入空闲状态，单位：分
        idleMaxTime = Configuration.getInt("limitVisit.idle_max_time");
        // A value of 0 is treated as unset and replaced by the default; maxUserNum below works the
        // same way.
        idleMaxTime = idleMaxTime == 0 ? 15 : idleMaxTime;

        //最大同时访问用户数
        maxUserNum = Configuration.getInt("limitVisit.max_user_num");
        maxUserNum = maxUserNum == 0 ? 100 : maxUserNum;

        //超过特定用户数提示信息
        busyMsg = Configuration.getString("limitVisit.busy_msg");
        if(StringHelper.isEmpty(busyMsg)) {
        	busyMsg = "系统繁忙，请稍候再试";
        }
        
        //登录标识
        loginId = Configuration.getString("limitVisit.login_id");
        
        //登录密码
        password = Configuration.getString("limitVisit.password");

        //启用用户访问数限制时启动校验线程
        if(isUse) {
        	CheckThread checkThread = new CheckThread();
        	checkThread.setDaemon(true);
        	checkThread.start();
        }
    }

    /**
     * 增加访问用户，用户数已满时抛出异常
     */
    public static void addVisitUser(HttpServletRequest request) throws CustomException {
    	
    	//未启用用户访问数限制则直接返回
        if(!isUse) {
            return;
        }

        //如果session参数名为空，则不使用用户访问数限制
        if(StringHelper.isEmpty(sessionUserKey)) {
        	return;
        }

        //从session取标识
        String sessionUserInfo = SessionHelper.getString(sessionUserKey, request.getSession());

        //标识不为空，且已包含此用户或者还可以加入用户，则记录使用时间
        if(StringHelper.isNotEmpty(sessionUserInfo)
        		&& (USER_INFO.containsKey(sessionUserInfo) || !isFull())) {
        	// A user already in the table is always refreshed, even when the table is full. A new
        	// user is admitted only while the size is below maxUserNum.
        	USER_INFO.put(sessionUserInfo, System.currentTimeMillis());
        	return;
        }

        // Reached for a new user when the table is full, or when the session value is empty. An
        // empty value with room left returns without recording anything. Example: with maxUserNum
        // 100 and 100 users, "$num$" in the message becomes "100".
        if(isFull()) {
        	String msg = busyMsg;
        	msg = StringHelper.replace(msg, "$num$", USER_INFO.size() + "");
        	throw new CustomException(ErrorEnum.MAX_VISIT_ERROR.getErrorNo(), msg);
        }
    }

    /**
     * Unlike addVisitUser, this does not check isUse, so it removes entries whether or not
     * limiting is enabled.
     */
    public static void removeVisitUser(HttpServletRequest request) {
    	
    	//从session取标识
        String sessionUserInfo = SessionHelper.getString(sessionUserKey, request.getSession());
        
        //session标识为空
        if(StringHelper.isEmpty(sessionUserInfo)) {
        	return;
        }
        
        if(USER_INFO.containsKey(sessionUserInfo)) {
            USER_INFO.remove(sessionUserInfo);
        }
    }

    public static boolean isUse() {
        return isUse;
    }

    public static boolean isFull() {
        // Uses >=, so the table counts as full once it holds exactly maxUserNum users.
        return USER_INFO.size() >= maxUserNum;
    }
    
    /**
     * 返回登录用户列表
     */
    public static List<DataRow> getLoginUser() {
    	List<DataRow> arrayList = new ArrayList<DataRow>();
        Iterator iter = USER_INFO.entrySet().iterator();

        while(iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String) entry.getKey();
            // Each row shows the last time the user called addVisitUser. The ConcurrentHashMap
            // iterator may or may not reflect changes made during the walk.
            long lastUseTime = (Long) entry.getValue();
            
            Date date = new Date(lastUseTime);
            DataRow dataRow = new DataRow();
            dataRow.set("user_id", key);
            dataRow.set("last_use_time", DateHelper.formatDate(date));
            
            arrayList.add(dataRow);
        }
        return arrayList;
    }
    
    /**
     * 校验登录标识和密码，未配置时不能登录
     */
    public static boolean checkLoginInfo(String paramLoginId, String paramPassword) {
    	// Both configured values must be non-empty, so leaving them unset denies every login.
    	// equals is called on the configured side, so null arguments just give false.
    	if(StringHelper.isNotEmpty(UserVisitManage.loginId) && StringHelper.isNotEmpty(UserVisitManage.password)
    			&& UserVisitManage.loginId.equals(paramLoginId) 
    			&& UserVisitManage.password.equals(paramPassword)) {
    		return true;
    	}
    	return false;
    }

    /**
     * 校验线程，清除超过空闲时长的用户
     */
    private static class CheckThread extends Thread {
        public void run() {
            while(true) {
                try {
                    // Users are checked every 10 seconds, so removal can come up to 10 seconds
                    // after the idle limit passes.
                    Thread.sleep(10000);
                    Iterator iter = USER_INFO.entrySet().iterator();

                    long currTime = System.currentTimeMillis();
                    while(iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        String key = (String) entry.getKey();
                        long lastUseTime = (Long) entry.getValue();
                        // The limit is converted to milliseconds, so 15 minutes is 15 * 60 * 1000
                        // = 900000 ms. A user stays until more than that has passed since the last
                        // refresh.
                        if(currTime - lastUseTime > idleMaxTime * 60 * 1000) {
                            USER_INFO.remove(key);
                        }
                    }
                } catch(InterruptedException e) {
                	// 被中断时结束线程
                	return;
                } catch(Exception e) {
                	logger.error("", e);
                }
            }
        }
    }

    public static void main(String args[]) {

    }
}
