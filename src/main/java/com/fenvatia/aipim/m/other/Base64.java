package com.fenvatia.aipim.m.other;

/**
 * Base64 编解码，与 android.util.Base64 同名同参：flags 为 0（DEFAULT）时编码每 76 个字符换行，
 * 解码忽略换行。
 */
public class Base64 {

	public static byte[] encode(byte[] input, int flags) {
		return android.util.Base64.encode(input, flags);
	}

	public static byte[] decode(String str, int flags) {
		return android.util.Base64.decode(str, flags);
	}
}
