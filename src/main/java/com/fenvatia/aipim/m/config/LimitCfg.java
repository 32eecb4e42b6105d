/*
 * Keeps usage limits and per-app states in private SharedPreferences. The save and download
 * counters live in the "config" file. App status entries and a service-operation flag live in the
 * "limit_apps" file. Each app's status is an int stored under PREFIX plus its package name, and
 * APP_STATUS_NONE is returned for an app never written. Counters are raised by read-then-write
 * helpers, and remainCount turns the save counter into the number of saves left out of 30.
 */
package com.fenvatia.aipim.m.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class LimitCfg {
	public static final String PREFIX = "limit_app_";
	public static final String LIMIT_CFG = "limit_apps";
	public static final String LIMIT_DOWNLOAD_COUNT = "limit_download_count";
	private static final String LIMIT_SAVE_COUNT = "limit_save_count";
	public static final String BCR_CFG = "config";
	public static final String SRVOPERATE_STATUS = "srvoperate_status";

	public static final int APP_STATUS_ADD = 0;
	public static final int APP_STATUS_INSTALLED = 1;
	public static final int APP_STATUS_DONE = 2;
	public static final int APP_STATUS_NONE = -1;

	/**
	 * The save counter is stored under a private key, so other classes reach it only through these
	 * helpers; an unset counter reads as 0.
	 */
	public static int getSaveCount(Context ctxt) {
		SharedPreferences cfg = ctxt.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE);
		return cfg.getInt(LIMIT_SAVE_COUNT, 0);
	}

	public static void setSaveCount(Context context, int save) {
		SharedPreferences cfg = context.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE);
		Editor ed = cfg.edit();
		ed.putInt(LIMIT_SAVE_COUNT, save);
		ed.commit();
	}

	public static int getDownloadCount(Context ctxt) {
		SharedPreferences cfg = ctxt.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE);
		return cfg.getInt(LIMIT_DOWNLOAD_COUNT, 0);
	}

	public static void setDownloadCount(Context context, int download) {
		SharedPreferences cfg = context.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE);
		Editor ed = cfg.edit();
		ed.putInt(LIMIT_DOWNLOAD_COUNT, download);
		ed.commit();
	}

	/**
	 * The save counter is subtracted from a fixed 30 and the result is clamped at zero. Example:
	 * 12 saves give 18 left, while 35 saves give -5, which becomes 0.
	 */
	public static int remainCount(Context context) {
		int count = 30 - getSaveCount(context);
		if (count < 0)
			count = 0;
		return count;
	}

	public static void addSaveCount(Context context) {
		// Reading and writing are two separate preference calls, so the new value is the stored
		// value plus one at the time of the read.
		setSaveCount(context, getSaveCount(context) + 1);
	}

	/**
	 * A negative i lowers the counter by that amount, since the value is simply added.
	 */
	public static void addSaveCount(Context context, int i) {
		setSaveCount(context, getSaveCount(context) + i);
	}

	public static void addDownloadCount(Context context) {
		setDownloadCount(context, getDownloadCount(context) + 1);
	}

	public static void addApp(Context context, String packageName) {
		SharedPreferences cfg = context.getSharedPreferences(LIMIT_CFG, Context.MODE_PRIVATE);
		Editor ed = cfg.edit();
		// An app already marked INSTALLED keeps that status, while any other status, DONE
		// included, is reset to ADD. The commit runs even when nothing was put.
		if (getAppStatus(context, packageName) != APP_STATUS_INSTALLED) {
			ed.putInt(PREFIX + packageName, APP_STATUS_ADD);
		}
		ed.commit();
	}

	public static void setAppStatus(Context context, String packageName, int status) {
		SharedPreferences cfg = context.getSharedPreferences(LIMIT_CFG, Context.MODE_PRIVATE);
		Editor ed = cfg.edit();
		ed.putInt(PREFIX + packageName, status);
		ed.commit();
	}

	public static int getAppStatus(Context context, String packageName) {
		SharedPreferences cfg = context.getSharedPreferences(LIMIT_CFG, Context.MODE_PRIVATE);
		// An app with no entry yields APP_STATUS_NONE (-1), so callers can tell an unseen app from
		// one marked ADD (0).
		int status = cfg.getInt(PREFIX + packageName, APP_STATUS_NONE);
		return status;
	}

	public static boolean isAppDone(Context context, String packageName) {
		return getAppStatus(context, packageName) == APP_STATUS_DONE;
	}

	public static boolean getSrvOperateStatus(Context ctxt) {
		// This flag shares the limit_apps file with the per-app entries, but its key carries no
		// PREFIX; it reads false until set.
		SharedPreferences cfg = ctxt.getSharedPreferences(LIMIT_CFG, Context.MODE_PRIVATE);
		return cfg.getBoolean(SRVOPERATE_STATUS, false);
	}

	public static void setSrvOperateStatus(Context context, boolean status) {
		SharedPreferences cfg = context.getSharedPreferences(LIMIT_CFG, Context.MODE_PRIVATE);
		Editor ed = cfg.edit();
		ed.putBoolean(SRVOPERATE_STATUS, status);
		ed.commit();
	}

}
