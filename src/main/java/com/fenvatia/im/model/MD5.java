/*
 * Computes MD5 digests of strings and returns them as lowercase hex text.
 */
package com.fenvatia.im.model;

import java.security.MessageDigest;

/**
 * MD5 摘要
 */
public class MD5 {

	/**
	 * 字符串 UTF-8 编码的 MD5，32 位小写十六进制
	 */
	public static String getMD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff maps the signed byte into 0..255, so a byte of -1 prints as
				// ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
