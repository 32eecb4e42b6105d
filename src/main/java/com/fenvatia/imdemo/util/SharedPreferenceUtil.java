/*
 * Reads and writes string and boolean settings in one shared-preferences file named "account",
 * keyed by the KEY_ constants. Each method fetches the preferences through IMApplication.context
 * on every call, so that context must be set before first use; the static spf field only holds the
 * last handle fetched.
 */
package com.fenvatia.imdemo.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvatia.imdemo.IMApplication;

public class SharedPreferenceUtil {
	private static SharedPreferences spf;
	private static String sharepreference = "account";
	public static String KEY_SERVER = "server";
	public static String KEY_USERNAME = "username";
	public static String KEY_ENTID = "entid";
	public static String KEY_PASSWORD = "password";
	public static String KEY_ENT_ACCOUNT = "account";
	public static String KEY_FLAG_LOGINOUT = "loginout";
	public static String KEY_AIPIM_ACCOUNT = "aipim_account";
	public static String KEY_AIPIM_PASSWORD = "aipim_pwd";
	public static String KEY_ENT_NICKNAME = "nickname";
	public static String KEY_BIND_AIPIM_REMIND = "bind_remind";
	public static String KEY_NEED_AUTO_CONNECTION = "need_connection";
	public static String KEY_SUBORDINATENUM = "subordinatenum";

	public static void saveStringValue(String key, String result) {
		// MODE_MULTI_PROCESS asks Android to reload the file when another process has changed it.
		spf = IMApplication.context.getSharedPreferences(sharepreference, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor ed = spf.edit();
		ed.putString(key, result);
		// commit writes synchronously on the calling thread, and its success result is ignored.
		ed.commit();
	}

	public static String getStringValue(String key) {
		spf = IMApplication.context.getSharedPreferences(sharepreference, Context.MODE_MULTI_PROCESS);
		// A missing key returns an empty string, so a stored empty value and an absent one look
		// the same.
		return spf.getString(key, "");
	}

	public static void saveBooleanValue(String key, Boolean result) {
		spf = IMApplication.context.getSharedPreferences(sharepreference, Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor ed = spf.edit();
		ed.putBoolean(key, result);
		ed.commit();
	}

	public static Boolean getBooleanValue(String key) {
		spf = IMApplication.context.getSharedPreferences(sharepreference, Context.MODE_MULTI_PROCESS);
		// An absent key reads as false.
		return spf.getBoolean(key, false);
	}
}
