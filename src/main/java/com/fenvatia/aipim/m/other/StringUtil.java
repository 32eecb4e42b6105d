/*
 * Converts between Java strings and the zero-terminated byte buffers of the recognition engine.
 * The encode methods append zero bytes after the encoded text. The decode methods cut the buffer
 * at its first zero byte and decode that prefix with one fixed charset per method.
 */
package com.fenvatia.aipim.m.other;

import java.nio.charset.Charset;

/**
 * 字符串判断，以及识别引擎所用编码与 String 之间的转换。引擎给出的文字是以 0 结尾的字节缓冲，
 * 转换时只取第一个 0 之前的部分。
 */
public class StringUtil {

	public static boolean isEmpty(String str) {
		return com.fenvatia.imdemo.util.StringUtil.isEmpty(str);
	}

	/**
	 * 以 0 结尾的 GBK 字节，供引擎的路径、文件名参数
	 */
	public static byte[] convertUnicodeToAscii(String str) {
		// A null str throws NullPointerException here, since no null check comes first.
		return terminate(str.getBytes(Charset.forName("GBK")), 1);
	}

	/**
	 * 以两个 0 字节结尾的 UTF-16LE（宽字符）字节
	 */
	public static byte[] convertToUnicode(String str) {
		return terminate(str.getBytes(Charset.forName("UTF-16LE")), 2);
	}

	public static String convertGbkToUnicode(byte[] text) {
		return decode(text, "GBK");
	}

	public static String convertBig5ToUnicode(byte[] text) {
		return decode(text, "Big5");
	}

	/**
	 * 西欧文字（ISO-8859-1）
	 */
	public static String convertAscIIToUnicode(byte[] text) {
		return decode(text, "ISO-8859-1");
	}

	/**
	 * 俄文（Windows-1251）
	 */
	public static String convertAscIIToUnicodeRS(byte[] text) {
		return decode(text, "Windows-1251");
	}

	/**
	 * 日文（Shift_JIS）
	 */
	public static String convertAscIIToUnicodeJP(byte[] text) {
		return decode(text, "Shift_JIS");
	}

	private static byte[] terminate(byte[] b, int zeros) {
		// Java zero-fills the new array, so the extra slots after the copied bytes form the
		// terminator; e.g. "ab" in GBK is 2 bytes, and with zeros 1 the result is {'a', 'b', 0}.
		byte[] out = new byte[b.length + zeros];
		System.arraycopy(b, 0, out, 0, b.length);
		return out;
	}

	private static String decode(byte[] text, String charset) {
		if (text == null) {
			return "";
		}
		// Scans to the first zero byte; a buffer with no zero is decoded whole, and a leading zero
		// gives an empty string.
		int n = 0;
		while (n < text.length && text[n] != 0) {
			n++;
		}
		return new String(text, 0, n, Charset.forName(charset));
	}
}
