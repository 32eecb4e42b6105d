/*
 * Stores and reads single values in a private SharedPreferences file, choosing the typed put or
 * get call by the runtime class of the value or default. Writes use commit, so they finish before
 * save returns.
 */
package com.fenvatia.imdemo.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 按值的类型存取 SharedPreferences。未给文件名时用 FILE_NAME。
 * get 的默认值决定读取的类型，返回 String、Integer、Boolean、Float 或 Long。
 */
public class SharedPreferencesUtil {
	public static final String FILE_NAME = "share_data";

	public static void save(Context context, String key, Object value) {
		save(context, FILE_NAME, key, value);
	}

	public static void save(Context context, String fileName, String key, Object value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			// Any other type, such as Double, is stored as its toString text; a null value goes to
			// putString, which SharedPreferences treats as removing the key.
			editor.putString(key, value == null ? null : value.toString());
		}
		editor.commit();
	}

	public static Object get(Context context, String key, Object defaultValue) {
		return get(context, FILE_NAME, key, defaultValue);
	}

	public static Object get(Context context, String fileName, String key, Object defaultValue) {
		SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		if (defaultValue instanceof Integer) {
			// The typed getters throw ClassCastException if the key holds another type, for
			// example an int read with a String default.
			return sp.getInt(key, (Integer) defaultValue);
		} else if (defaultValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultValue);
		} else if (defaultValue instanceof Float) {
			return sp.getFloat(key, (Float) defaultValue);
		} else if (defaultValue instanceof Long) {
			return sp.getLong(key, (Long) defaultValue);
		}
		// A null default also ends here, so the value is read as a String.
		return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
	}

	/**
	 * 名片识别语言编号，未设置时为 0
	 */
	public static int getOcrLanguage(Context context, String key) {
		// The default 0 autoboxes to Integer, so get takes the int branch and returns an Integer
		// for this cast.
		return (Integer) get(context, key, 0);
	}

	public static void saveOcrLanguage(Context context, String key, int language) {
		save(context, key, language);
	}
}
