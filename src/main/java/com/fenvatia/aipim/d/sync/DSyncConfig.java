/*
 * Stores sync timestamps, counters, flags and payment values as static helpers over Android
 * SharedPreferences, opening the named preference file on every call rather than keeping it. The
 * two sync timestamps live in the BCR_SYNC_CFG file under keys suffixed with "_" plus the account
 * string from SharedPreferenceUtil, so each account keeps its own pair. Every other value lives in
 * PIM_CFG under a fixed key that all accounts share. Every setter writes through commit(), which
 * blocks until the value is stored and whose boolean result is ignored here, and every getter
 * falls back to a default when its key is absent.
 */
package com.fenvatia.aipim.d.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.fenvatia.imdemo.util.SharedPreferenceUtil;

public class DSyncConfig {
    /**
     * Private key prefixes; callers never see the full key, which is completed at each use with
     * the current account string.
     */
    private static final String GROUP_SYNCTIME = "group_synctime";
    private static final String DOC_SYNCTIME = "doc_synctime";
    /**
     * Names of the two preference files; they are public so other code can open the same files,
     * and renaming any file or key string here leaves values already stored under the old name
     * unread.
     */
    public static final String BCR_SYNC_CFG = "sync_config";
    public static final String HOME_FOLDER = "home_folder";
    public static final String LOGIN_CHANGE_FLAG = "login_change_flag";
    public static final String PIM_CFG = "config_pim";
    public static final String PDF_COUNT = "pdf_count";
    public static final String EDIT_COUNT = "edit_count";
    public static final String BUND_EMAIL = "bund_email";
	/**
	 * The stored key is "slowstatu" exactly as written; it must stay byte-for-byte the same for
	 * previously saved values to be found.
	 */
	public static final String SLOWSTATUS = "slowstatu";
	public static final String ACORRECTIONCHECK = "acorrectioncheck";
	public static final String PAY_STATUS = "pay_status";
	public static final String PAY_STATUS_FLAG = "pay_status_flag";
	public static final String PRO_USER_TRY_END_TIME = "pro_user_try_end_time";
	public static final String SYSTEM_TIME = "system_time";
	public static final String REMAIN_TIME = "remain_time";

	/**
	 * The Boolean is unboxed by putBoolean, so passing null throws NullPointerException before
	 * anything is written.
	 */
	public static void saveACorrectionCheck(Context context, Boolean mode) {
		SharedPreferences sp = context.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean(ACORRECTIONCHECK, mode);
		editor.commit();
	}
	
	
	/**
	 * Returns false both when the flag was saved as false and when it was never saved.
	 */
	public static boolean getACorrectionCheck(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
        return sp.getBoolean(DSyncConfig.ACORRECTIONCHECK, false);
	}

    /**
     * Builds the key per call, e.g. an account value of "u1" reads "group_synctime_u1"; after an
     * account switch the key changes, so this returns 0 until a time is saved for the new account.
     */
    public static long getGroupSyncTime(Context context){
        SharedPreferences sp = context.getSharedPreferences(BCR_SYNC_CFG, Context.MODE_PRIVATE);
        return sp.getLong(GROUP_SYNCTIME + "_" + SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT), 0);
    }

    /**
     * Must build exactly the same key as getGroupSyncTime, otherwise the saved time is written but
     * never read back.
     */
    public static void saveGroupSyncTime(Context context, long syncTime) {
        SharedPreferences sp = context.getSharedPreferences(BCR_SYNC_CFG, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putLong(GROUP_SYNCTIME + "_" + SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT), syncTime);
        editor.commit();
    }

    /**
     * Same per-account key scheme as the group time, with the doc prefix; 0 means no doc sync time
     * is stored for this account.
     */
    public static long getDocSyncTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(BCR_SYNC_CFG, Context.MODE_PRIVATE);
        return sp.getLong(DOC_SYNCTIME + "_" + SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT), 0);
    }

    /**
     * Parses the server's text form; "1700" stores 1700, while null, "", "abc" or a value past
     * Long range such as "99999999999999999999" all throw NumberFormatException, are swallowed,
     * and store 0, which reads back the same as never synced.
     */
    public static void saveDocSyncTime(Context context, String syncTime) {
        long nTime = 0;
        try {
            nTime = Long.parseLong(syncTime);
        } catch (NumberFormatException e) {
        }
        saveDocSyncTime(context, nTime);
    }

    /**
     * Both overloads end here, so the key is built in one place for doc time.
     */
    public static void saveDocSyncTime(Context context, long syncTime) {
        SharedPreferences sp = context.getSharedPreferences(BCR_SYNC_CFG, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putLong(DOC_SYNCTIME + "_" + SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT), syncTime);
        editor.commit();
    }

    /**
     * Not scoped to an account; counts 0 until set, and any increment is the caller reading this
     * then calling setPDFCount.
     */
    public static int getPDFCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
        int pdfCount = sp.getInt(PDF_COUNT, 0);
        return pdfCount;
    }

    /**
     * Overwrites the stored count with cnt as given; no range check, so a negative value is stored
     * too.
     */
    public static void setPDFCount(Context context, int cnt) {
        SharedPreferences sp = context.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(PDF_COUNT, cnt);
        editor.commit();
    }

    /**
     * Same unscoped int pattern as the PDF count, default 0.
     */
    public static int getEditCount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
        int cnt = sp.getInt(EDIT_COUNT, 0);
        return cnt;
    }

    public static void setEditCount(Context context, int cnt) {
        SharedPreferences sp = context.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putInt(EDIT_COUNT, cnt);
        editor.commit();
    }

    /**
     * Defaults to false when never set.
     */
    public static boolean getLoginChangeFlag(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
        return sp.getBoolean(LOGIN_CHANGE_FLAG, false);
    }

    public static void setLoginChangeFlag(Context context, boolean flag) {
        SharedPreferences sp = context.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putBoolean(LOGIN_CHANGE_FLAG, flag);
        editor.commit();
    }

    /**
     * Returns "" rather than null when nothing is stored, so callers can test emptiness without a
     * null check.
     */
    public static String getBundEmail(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
        return sp.getString(BUND_EMAIL, "");
    }

    public static void setBundEmail(Context context, String email) {
        SharedPreferences sp = context.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString(BUND_EMAIL, email);
        editor.commit();
    }

    /**
     * Returns "" when no folder was stored; the path is kept as passed, with no validation.
     */
    public static String getHomeFolder(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
        return sp.getString(HOME_FOLDER, "");
    }

    public static void setHomeFolder(Context context, String path) {
        SharedPreferences sp = context.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
        Editor editor = sp.edit();
        editor.putString(HOME_FOLDER, path);
        editor.commit();
    }

    /**
     * 返回付费状态，默认 1
     */
    public static int getPayStatus(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
        // The only int here whose absent value is 1 rather than 0, so a fresh install reads status
        // 1.
        int payStatus = preferences.getInt(PAY_STATUS, 1);
        return payStatus;
    }

    /**
     * Stored in PIM_CFG, so the status is shared by all accounts on the device rather than kept
     * per account.
     */
    public static void setPayStatus(Context context, int status) {
        SharedPreferences preferences = context.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putInt(PAY_STATUS, status);
        editor.commit();
    }

    /**
     * 支付标签
     */
    public static String getPayStatusFlag(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
        // Empty string when no flag has been stored.
        String str = preferences.getString(PAY_STATUS_FLAG, "");
        return str;
    }

    public static void setPayStatusFlag(Context context, String str) {
        SharedPreferences preferences = context.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString(PAY_STATUS_FLAG, str);
        editor.commit();
    }

    /**
     * 专业版试用到期时间。
     */
    public static long getEndTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
        // 0 when never stored; the value is a long written as given by setEndTime with no
        // conversion.
        long str = preferences.getLong(PRO_USER_TRY_END_TIME, 0l);
        return str;
    }

    /**
     * Overwrites the stored end time; the value is stored unchanged.
     */
    public static void setEndTime(Context context, long str) {
        SharedPreferences preferences = context.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putLong(PRO_USER_TRY_END_TIME, str);
        editor.commit();
    }

    /**
     * 系统时间
     */
    public static long getSystemTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
        // Returns the long last saved by setSystemTime, or 0 if none was saved.
        long str = preferences.getLong(SYSTEM_TIME, 0l);
        return str;
    }

    public static void setSystemTime(Context context, long str) {
        SharedPreferences preferences = context.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putLong(SYSTEM_TIME, str);
        editor.commit();
    }

    /**
     * 剩余时间。
     */
    public static int getRemainTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
        // Stored as an int, unlike the long end time and system time, so callers must fit the
        // value in int range before calling setRemainTime.
        int str = preferences.getInt(REMAIN_TIME, 0);
        return str;
    }

    public static void setRemainTime(Context context, int str) {
        SharedPreferences preferences = context.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putInt(REMAIN_TIME, str);
        editor.commit();
    }

	/**
	 * Defaults to 0 when no status has been saved.
	 */
	public static int getSlowstatu(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
		return preferences.getInt(DSyncConfig.SLOWSTATUS, 0);
	}

	/**
	 * Writes under the same "slowstatu" key that getSlowstatu reads.
	 */
	public static void saveSlowstatu(Context context, int mode) {
		SharedPreferences preferences = context.getSharedPreferences(PIM_CFG, Context.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putInt(DSyncConfig.SLOWSTATUS, mode);
		editor.commit();
	}
}
