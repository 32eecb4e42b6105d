package com.fenvatia.im.model.aipim;

/**
 * MD5 摘要
 */
public class MD5 {

	/**
	 * 字符串的 MD5，32 位十六进制
	 */
	public String getMD5ofStr(String s) {
		return com.fenvatia.im.model.MD5.getMD5(s);
	}
}
