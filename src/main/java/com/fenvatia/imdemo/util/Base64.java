/*
 * Wraps two Base64 variants: encode passes straight to the callrecord Base64, while encodeNew and
 * decodeNew share one Android flag set, so text from encodeNew decodes with decodeNew.
 */
package com.fenvatia.imdemo.util;

/**
 * encode 同 com.fenvatia.im.controller.callrecord.Base64。
 * encodeNew/decodeNew 用于 FTP 上的文件名：URL 安全字母表（'-'、'_' 代替 '+'、'/'），不换行、不补 '='，
 * 结果可直接做路径的一段。
 */
public class Base64 {
	private static final int FLAGS_NEW = android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP
			| android.util.Base64.NO_PADDING;

	public static byte[] encode(byte[] data) {
		return com.fenvatia.im.controller.callrecord.Base64.encode(data);
	}

	public static String encodeNew(byte[] data) {
		return android.util.Base64.encodeToString(data, FLAGS_NEW);
	}

	public static byte[] decodeNew(byte[] data) {
		return android.util.Base64.decode(data, FLAGS_NEW);
	}
}
