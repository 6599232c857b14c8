/*
 * Turns an encrypted client key into a uid and refuses a key that has already been used. Each used
 * key is stored as its MD5 hash, with the time of first use, in a shared map. Loading the class
 * starts a daemon CheckClientKey thread that clears entries older than 30 minutes.
 * getUidByClientkey is synchronized, so another request cannot slip in between the used-key check
 * and the recording of the same key.
 */
package com.jalvirex.tbservice.util;

import com.jalvirex.base.util.StringHelper;
import com.jalvirex.base.util.security.MD5;
import com.jalvirex.tbservice.constant.ErrorEnum;
import com.jalvirex.tbservice.exception.CustomException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 客户用过的ClientKey管理类 ,因为ClientKey限制了一次有效，所以在此做使用的管理
 * 如果客户重复使用则判定为已过期
 */
public class ClientKeyManage {
	private static Map<String, Long> MEM_USE_KEY = new ConcurrentHashMap<String, Long>();// 使用过的key数据集
	static {
		// 启动一个线程定时清除过期的key数据
		CheckClientKey checkClientKey = new CheckClientKey();
		// Runs as a daemon so the sweeper never keeps the JVM alive.
		checkClientKey.setDaemon(true);
		checkClientKey.start();
	}

	public static Map getMemUseKey() {
		return MEM_USE_KEY;
	}

	/**
	 * 在客户使用过得clientkey数据中，加入一个使用过的key数据(该key是clientkey的md5值)
	 * 
	 * @param key
	 */
	public static void addUseKey(String key) {
		// Keeps the time of first use; adding the same key again does not refresh it, so the sweep
		// still expires the entry on schedule.
		if (!MEM_USE_KEY.containsKey(key)) {
			MEM_USE_KEY.put(key, System.currentTimeMillis());
		}
	}

	/**
	 * 判断使用过的keys中是否存在该key，存在则返回true，不存在则false
	 * 
	 * @param key
	 * @return
	 */
	public static boolean isUseKey(String key) {
		return MEM_USE_KEY.containsKey(key);
	}

	/**
	 * 通过ClientKey获取uid，同步执行，使同一clientkey的检查和记录之间不会有另一个请求通过
	 * @param source 定义调用方的名称(便于区分加解密用的密钥)
	 * @param clientKey 有uid做了加密后的串
	 * @return
	 * @throws CustomException
	 * @throws Exception
	 */
	public static synchronized String getUidByClientkey(String source,String clientKey) throws CustomException,Exception{
		String uid="";
		// 加密后的key不能为空
		if (StringHelper.isEmpty(clientKey)) {
			throw new CustomException(ErrorEnum.EMPTY_CLIENT_KEY.getErrorNo(), "加密key不能为空");
		}
		//如果source为空，则取默认
		if(StringHelper.isEmpty(source)){
			source="default";
		}
		String encrySeed = Bus2JsonConfig.getCallSecretKey(source);
		MD5 md5 = new MD5();
		String clientkeyMd5Str=md5.getMD5ofStr(clientKey);//对其md5值做一次判断，来看是否重复使用过
		//防重放
		if(isUseKey(clientkeyMd5Str)){
			throw new CustomException(ErrorEnum.PAST_DUE_CLIENT_KEY.getErrorNo(), "您的clientkey已过期");
		}
		//解密
		AES aes = null;
		if (StringHelper.isNotEmpty(encrySeed)) {
			aes = new AES(encrySeed);
		} else {
			aes = new AES();// 默认密钥
		}
		String decodeKey=aes.decrypt(clientKey);
		// An empty decryption result throws before the key is recorded, so such a key is not
		// marked as used.
		if(StringHelper.isEmpty(decodeKey)){
			throw new CustomException(ErrorEnum.INVALID_CLIENT_KEY.getErrorNo(), "您的clientkey无效");
		}
		String[] decodeKeyArr=StringHelper.split(decodeKey,"|");
		// Only a value that splits on "|" into exactly three parts yields a uid, its first part.
		// Any other shape still records the key and returns the empty string.
		if(decodeKeyArr.length==3){
			uid=decodeKeyArr[0];
		}		
		//保存到clientkey使用过的内存缓存中
		addUseKey(clientkeyMd5Str);
		return uid;
	}
}
