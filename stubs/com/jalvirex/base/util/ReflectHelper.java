// Stand-in for the maker's library, which no registry serves (see README.md).
package com.jalvirex.base.util;

import org.apache.log4j.Logger;

/**
 * Stand-in for the maker's base library: makes objects by class name.
 */
public final class ReflectHelper {

	private static final Logger logger = Logger.getLogger(ReflectHelper.class);

	private ReflectHelper() {
	}

	/**
	 * A new instance of the named class via its no-arg constructor. The class is loaded by the
	 * thread context class loader, falling back to Class.forName. null (and an error logged) when
	 * it can't be made.
	 */
	public static Object objectForName(String className) {
		if (className == null || className.trim().length() == 0) {
			logger.error("类名为空");
			return null;
		}
		String name = className.trim();
		try {
			Class<?> clazz = null;
			ClassLoader loader = Thread.currentThread().getContextClassLoader();
			if (loader != null) {
				try {
					clazz = Class.forName(name, true, loader);
				} catch (ClassNotFoundException e) {
					clazz = null;
				}
			}
			if (clazz == null) {
				clazz = Class.forName(name);
			}
			return clazz.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			logger.error("无法创建类[" + name + "]的实例", e);
		} catch (LinkageError e) {
			logger.error("无法创建类[" + name + "]的实例", e);
		}
		return null;
	}
}
