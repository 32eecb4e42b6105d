package com.fenvatia.aipim.m.other;

import com.fenvatia.im.model.MD5;

/**
 * MD5 摘要
 */
public class MD52 {

	/**
	 * 字符串 UTF-8 编码的 MD5，32 位小写十六进制
	 */
	public static String getMD5(String s) {
		return MD5.getMD5(s);
	}
}
