/*
 * Static helpers over android.util.Base64; encoding uses NO_WRAP, and decoding uses the DEFAULT
 * flag.
 */
package com.fenvatia.im.controller.callrecord;

/**
 * Base64 编解码，编码结果不换行
 */
public class Base64 {

	public static byte[] encode(byte[] data) {
		return android.util.Base64.encode(data, android.util.Base64.NO_WRAP);
	}

	public static byte[] decode(byte[] data) {
		// Android's decoder throws IllegalArgumentException on bad padding.
		return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
	}
}
