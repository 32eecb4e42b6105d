/*
 * Both checks forward unchanged to the shared imdemo StringUtil, which decides how null and empty
 * input are handled.
 */
package com.fenvatia.aipim.m.util;

/**
 * 字符串判断，同 com.fenvatia.imdemo.util.StringUtil
 */
public class StringUtil {

	public static boolean isEmpty(String str) {
		return com.fenvatia.imdemo.util.StringUtil.isEmpty(str);
	}

	public static boolean containsEmoji(String str) {
		return com.fenvatia.imdemo.util.StringUtil.containsEmoji(str);
	}
}
