package com.fenvatia.aipim.m.util;

/**
 * 文件名处理
 */
public class FileUtil {

	/**
	 * 最后一个 "/" 之后的部分，如 "http://a/b/logo.png" 得 "logo.png"；没有 "/" 时原样返回
	 */
	public static String getFileName(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}
}
