/*
 * Holds the package name registered at startup and builds the config file name from it.
 */
package com.fenvatia.aipim.m.util;

/**
 * 产品相关信息：包名和由包名得到的配置文件名
 */
public class Product {
	/**
	 * 产品注册标记，数据库版本号里按 REG_MARK * 10000 加上，所以必须很小
	 */
	public static final int REG_MARK = 1;

	private static String packageName = "";

	/**
	 * 註冊包名
	 */
	public static void init(String appPackageName) {
		packageName = appPackageName;
	}

	/**
	 * 配置文件名：包名加 "_config"，未给包名时用註冊的包名
	 */
	public static String getCfgName(String appPackageName) {
		// A null argument falls back to the name given to init; e.g. after init("com.x"),
		// getCfgName(null) gives "com.x_config".
		if (appPackageName == null) {
			appPackageName = packageName;
		}
		return appPackageName + "_config";
	}
}
