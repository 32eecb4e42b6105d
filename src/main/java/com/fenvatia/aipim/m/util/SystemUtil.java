/*
 * Delegates straight to the shared imdemo SystemUtil; nothing is cached or changed here.
 */
package com.fenvatia.aipim.m.util;

/**
 * 系统信息，同 com.fenvatia.imdemo.util.SystemUtil
 */
public class SystemUtil {

	/**
	 * 系统语言，形如 "zh_CN"、"en_US"
	 */
	public static String getCurrentSystemLanguage() {
		return com.fenvatia.imdemo.util.SystemUtil.getCurrentSystemLanguage();
	}
}
