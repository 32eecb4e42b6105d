/*
 * Thin wrappers over android.util.Log that pass every message through String.valueOf, so a null
 * message is logged as the text "null" instead of failing.
 */
package com.fenvatia.aipim.m.base;

import android.util.Log;

/**
 * 调试日志输出，未给标签时用默认标签
 */
public class Debug {
	private static final String TAG = "Debug";

	public static void println(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, Throwable tr) {
		// Logs the throwable's toString as the message and its stack trace along with it.
		Log.e(tag, String.valueOf(tr), tr);
	}
}
