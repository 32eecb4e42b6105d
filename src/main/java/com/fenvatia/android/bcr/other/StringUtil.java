/*
 * Aliases for the engine encoding converters in aipim.m.other.StringUtil. Each method passes its
 * argument through and returns that class's result unchanged.
 */
package com.fenvatia.android.bcr.other;

/**
 * 名片识别引擎所用编码与 String 之间的转换，同 com.fenvatia.aipim.m.other.StringUtil
 */
public class StringUtil {

	/**
	 * GBK bytes followed by one zero byte.
	 */
	public static byte[] convertUnicodeToAscii(String str) {
		return com.fenvatia.aipim.m.other.StringUtil.convertUnicodeToAscii(str);
	}

	/**
	 * UTF-16LE bytes followed by two zero bytes.
	 */
	public static byte[] convertToUnicode(String str) {
		return com.fenvatia.aipim.m.other.StringUtil.convertToUnicode(str);
	}

	/**
	 * Decodes up to the first zero byte; a null buffer gives an empty string.
	 */
	public static String convertGbkToUnicode(byte[] text) {
		return com.fenvatia.aipim.m.other.StringUtil.convertGbkToUnicode(text);
	}

	/**
	 * Same zero-cut and null handling as the GBK variant, using Big5.
	 */
	public static String convertBig5ToUnicode(byte[] text) {
		return com.fenvatia.aipim.m.other.StringUtil.convertBig5ToUnicode(text);
	}

	public static String convertAscIIToUnicode(byte[] text) {
		return com.fenvatia.aipim.m.other.StringUtil.convertAscIIToUnicode(text);
	}

	public static String convertAscIIToUnicodeJP(byte[] text) {
		return com.fenvatia.aipim.m.other.StringUtil.convertAscIIToUnicodeJP(text);
	}

	/**
	 * Russian decoding, forwarded to convertAscIIToUnicodeRS, which uses Windows-1251.
	 */
	public static String convertAscIIToUnicodeRUSSIAN(byte[] text) {
		return com.fenvatia.aipim.m.other.StringUtil.convertAscIIToUnicodeRS(text);
	}
}
