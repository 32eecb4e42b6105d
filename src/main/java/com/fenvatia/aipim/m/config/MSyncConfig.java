/*
 * Reads and writes a single boolean first-login flag in the private "config_pim" file, committing
 * each write synchronously.
 */
package com.fenvatia.aipim.m.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class MSyncConfig {
	public static final String PIM_CFG = "config_pim";
	public static final String IS_FIRST_LOGIN = "is_first_login";


	/**
	 * 是否已经第一次登陆过了。默认为false。
	 */
	public static boolean getIsFirstLogin(Context ctxt) {
		SharedPreferences cfg = ctxt.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
		return cfg.getBoolean(IS_FIRST_LOGIN, false);
	}

	public static void setIsFirstLogin(Context context,boolean isFirst) {
		SharedPreferences cfg = context.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
		Editor ed = cfg.edit();
		// An explicit false is stored as a value, yet the getter cannot tell it from a
		// never-written key, since both read as false.
		ed.putBoolean(IS_FIRST_LOGIN, isFirst);
		ed.commit();
	}
}
