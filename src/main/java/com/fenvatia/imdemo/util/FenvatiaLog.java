/*
 * Thin wrappers over android.util.Log at debug and error level.
 */
package com.fenvatia.imdemo.util;

import android.util.Log;

/**
 * 日志输出，未给标签时用默认标签
 */
public class FenvatiaLog {
	private static final String TAG = "Fenvatia";

	public static void d(String msg) {
		// String.valueOf turns a null message into the text "null", so Log always receives a
		// non-null string.
		Log.d(TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
