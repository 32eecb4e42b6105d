package com.fenvatia.ftp;

/**
 * 参数判空
 */
public class StringUtil {

	/**
	 * null 或 "" 为空
	 */
	public static boolean isEmpty(String str) {
		return com.fenvatia.imdemo.util.StringUtil.isEmpty(str);
	}

	/**
	 * null 为空
	 */
	public static boolean isEmpty(Object obj) {
		return obj == null;
	}

	/**
	 * null 或没有元素为空
	 */
	public static boolean isEmpty(Object[] objs) {
		return objs == null || objs.length == 0;
	}
}
