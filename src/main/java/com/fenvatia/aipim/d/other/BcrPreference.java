package com.fenvatia.aipim.d.other;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Static accessors over three preference files: BCR_SETTING, D_SETTING and "user_info". A key must
 * be read from the same file it was written to, or the read returns the default. Key strings are
 * what is stored on the device, so changing one, even a misspelt one, loses saved settings. Mode 0
 * is Context.MODE_PRIVATE.
 */
public class BcrPreference {
	public static final String BCR_SETTING = "bcr_setting";
	public static final String D_SETTING = "d_setting";
	private static final String B_SET_KEYLANG = "b_set_keylang";
	/**
	 * This key is the string "1" inside the "user_info" file, not BCR_SETTING. Keep both unchanged
	 * to keep the saved OCR language.
	 */
	private static final String D_SET_OCRLANG = "1";
	private static final String B_SET_CAMERA = "b_set_camera";
	private static final String B_SET_INVENTION = "b_set_invention";
	private static final String B_SET_SHARE = "b_set_share";
	private static final String B_SET_DIM = "b_set_dim";
	private static final String B_SET_SHUTTER_SOUND = "b_set_shutter_sound";
	private static final String B_EDIT_STORE = "b_edit_store";
	private static final String D_BCR_SETTING = "user_info";
	private static final String FIRST_MIAN = "first_main";
	private static final String D_FIRST = "d_first";
	private static final String D_HAS_WIFI_AUTO_CLOUD = "d_has_wifi_auto_cloud";
	private static final String D_CLOUD = "d_cloud";
	private static final String D_HAS_AUTO_CLOUD = "d_has_auto_cloud";
	private static final String D_CANCLE = "d_cancle";
	private static final String D_SYNCTIME = "d_synctime";
	private static final String D_SYNCFIRSTTIME = "d_syncfirsttime";
	
	/*同步时间*/
	private static final String D_SYNCTIME_WEEK = "d_synctime_week";
	/*同步成功名片数量*/
	private static final String D_SYNC_SUCCESS_COUNT = "d_sync_success_count";
	
	/*智能提示*/
	private static final String D_CHAR_SUGGEST = "d_char_suggest";
	
	/**
	 * Defaults to true when never saved. The Boolean getters box a stored primitive, so they never
	 * return null.
	 */
	public static Boolean getCharSuggest(Context ctxt) {
		Boolean isOnCharSuggest = ctxt.getSharedPreferences(BCR_SETTING, 0).getBoolean(D_CHAR_SUGGEST, true);
		return isOnCharSuggest;
	}
	
	/**
	 * Passing null throws NullPointerException when it is unboxed for putBoolean, and the same
	 * holds for every save taking a Boolean. commit() writes synchronously on the calling thread,
	 * and its success flag is ignored throughout this class.
	 */
	public static void saveCharSuggest(Context context, Boolean isOnCharSuggest) {
		SharedPreferences preferences = context.getSharedPreferences(
				BCR_SETTING, 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(D_CHAR_SUGGEST, isOnCharSuggest);
		editor.commit();
	}
	
	public static Boolean getSetdim(Context ctxt) {
		Boolean b_dim = ctxt.getSharedPreferences(BCR_SETTING, 0).getBoolean(B_SET_DIM, true);
		return b_dim;
	}

	public static void saveGetdim(Context context, Boolean lang) {
		SharedPreferences preferences = context.getSharedPreferences(
				BCR_SETTING, 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(B_SET_DIM, lang);
		editor.commit();
	}
	
	public static Boolean getSetShutterSound(Context ctxt) {
		Boolean isOpenShutterSound = ctxt.getSharedPreferences(BCR_SETTING, 0).getBoolean(B_SET_SHUTTER_SOUND, true);
		return isOpenShutterSound;
	}

	public static void saveShutterSound(Context context, Boolean isOpenShutterSound) {
		SharedPreferences preferences = context.getSharedPreferences(
				BCR_SETTING, 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(B_SET_SHUTTER_SOUND, isOpenShutterSound);
		editor.commit();
	}

	public static Boolean getHasWifiAutoCloud(Context ctxt) {
		Boolean isWifi = ctxt.getSharedPreferences(BCR_SETTING, 0).getBoolean(D_HAS_WIFI_AUTO_CLOUD, true);
		return isWifi;
	}

	public static void saveHasWifiAutoCloud(Context context, Boolean isWifi) {
		SharedPreferences preferences = context.getSharedPreferences(
				BCR_SETTING, 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(D_HAS_WIFI_AUTO_CLOUD, isWifi);
		editor.commit();
	}
	
	/**
	 * Empty string when no cloud name has been saved.
	 */
	public static String getCloud(Context ctxt) {
		String cloudName = ctxt.getSharedPreferences(BCR_SETTING, 0).getString(D_CLOUD, "");
		return cloudName;
	}

	public static void saveCloud(Context context,String cloudName) {
		SharedPreferences preferences = context.getSharedPreferences(
				BCR_SETTING, 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(D_CLOUD, cloudName);
		editor.commit();
	}
	
	/**
	 * Unlike the Wi-Fi flag, this defaults to false.
	 */
	public static boolean getHasAutoCloud(Context ctxt) {
		boolean isAutoCloud = ctxt.getSharedPreferences(BCR_SETTING, 0).getBoolean(D_HAS_AUTO_CLOUD, false);
		return isAutoCloud;
	}

	public static void saveHasAutoCloud(Context context,boolean isAutoCloud) {
		SharedPreferences preferences = context.getSharedPreferences(BCR_SETTING, 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(D_HAS_AUTO_CLOUD, isAutoCloud);
		editor.commit();
	}

	public static Boolean getSetcamera(Context ctxt) {
		Boolean b_camera = ctxt.getSharedPreferences(BCR_SETTING, 0).getBoolean(B_SET_CAMERA, false);
		return b_camera;
	}

	public static void saveGetcamera(Context context, Boolean lang) {
		SharedPreferences preferences = context.getSharedPreferences(
				BCR_SETTING, 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(B_SET_CAMERA, lang);
		editor.commit();
	}

	public static Boolean getSetinvention(Context ctxt) {
		Boolean b_invention = ctxt.getSharedPreferences(BCR_SETTING, 0).getBoolean(B_SET_INVENTION, false);
		return b_invention;
	}

	public static void saveGetinvention(Context context, Boolean lang) {
		SharedPreferences preferences = context.getSharedPreferences(
				BCR_SETTING, 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(B_SET_INVENTION, lang);
		editor.commit();
	}
	
	public static Boolean getSetshare(Context ctxt) {
		Boolean b_share = ctxt.getSharedPreferences(BCR_SETTING, 0).getBoolean(B_SET_SHARE, true);
		return b_share;
	}

	public static void saveGetshare(Context context, Boolean lang) {
		SharedPreferences preferences = context.getSharedPreferences(
				BCR_SETTING, 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(B_SET_SHARE, lang);
		editor.commit();
	}
	
	public static Boolean getEditStore(Context ctxt) {
		Boolean b_share = ctxt.getSharedPreferences(BCR_SETTING, 0).getBoolean(B_EDIT_STORE, true);
		return b_share;
	}

	public static void saveStore(Context context, Boolean lang) {
		SharedPreferences preferences = context.getSharedPreferences(
				BCR_SETTING, 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(B_EDIT_STORE, lang);
		editor.commit();
	}
	
	/**
	 * Returns 0 when never saved, and logs every read at error level.
	 */
	public static int getFirstMain(Context context) {
		int b_first = context.getSharedPreferences(BCR_SETTING, 0).getInt(FIRST_MIAN, 0);
		Log.e("cao", "b_first  " + b_first );
		return b_first;
	}

	public static void saveFirstMain(Context context, int lang) {
		SharedPreferences preferences = context.getSharedPreferences(
				BCR_SETTING, 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(FIRST_MIAN, lang);
		editor.commit();
	}

	/**
	 * D_FIRST lives in D_SETTING and FIRST_MIAN in BCR_SETTING, so these two flags are
	 * independent.
	 */
	public static int getDFirst(Context context) {
		int b_first = context.getSharedPreferences(D_SETTING, 0).getInt(D_FIRST, 0);
		return b_first;
	}

	public static void saveDFirst(Context context, int lang) {
		SharedPreferences preferences = context.getSharedPreferences(
				D_SETTING, 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(D_FIRST, lang);
		editor.commit();
	}
	
	public static boolean getDCancle(Context context) {
		boolean b_cancle = context.getSharedPreferences(D_SETTING, 0).getBoolean(D_CANCLE, false);
		return b_cancle;
	}

	public static void saveDCancle(Context context, Boolean lang) {
		SharedPreferences preferences = context.getSharedPreferences(
				D_SETTING, 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(D_CANCLE, lang);
		editor.commit();
	}
	
	/**
	 * Empty string when no sync time has been saved.
	 */
	public static String getDSynctime(Context context) {
		String b_first = context.getSharedPreferences(D_SETTING, 0).getString(D_SYNCTIME, "");
		return b_first;
	}

	public static void saveDSynctime(Context context, String synctime) {
		SharedPreferences preferences = context.getSharedPreferences(D_SETTING, 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(D_SYNCTIME, synctime);
		editor.commit();
	}
	
	/*同步时间*/
	public static int getDSynctimeOfWeek(Context context) {
		// Yields -1 when nothing has been saved.
		int weekIndex = context.getSharedPreferences(D_SETTING, 0).getInt(D_SYNCTIME_WEEK, -1);
		return weekIndex;
	}

	public static void saveDSynctimeOfWeek(Context context, int weekIndex) {
		SharedPreferences preferences = context.getSharedPreferences(D_SETTING, 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(D_SYNCTIME_WEEK, weekIndex);
		editor.commit();
	}
	
	/*同步成功名片数量*/
	public static int getDSyncSuccessCount(Context context) {
		int count = context.getSharedPreferences(D_SETTING, 0).getInt(D_SYNC_SUCCESS_COUNT, 0);
		return count;
	}

	public static void saveDSyncSuccessCount(Context context, int count) {
		SharedPreferences preferences = context.getSharedPreferences(D_SETTING, 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(D_SYNC_SUCCESS_COUNT, count);
		editor.commit();
	}
	
	public static int getDSyncFirsttime(Context context) {
		// Defaults to 1, unlike the other int values here, which default to 0 or -1.
		int b_first = context.getSharedPreferences(D_SETTING, 0).getInt(D_SYNCFIRSTTIME, 1);
		return b_first;
	}

	public static void saveDSyncFirsttime(Context context, int lang) {
		SharedPreferences preferences = context.getSharedPreferences(
				D_SETTING, 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(D_SYNCFIRSTTIME, lang);
		editor.commit();
	}
	
	public static int getOcrLang(Context ctxt) {
		int b_ocrlang = ctxt.getSharedPreferences(D_BCR_SETTING, 0).getInt(D_SET_OCRLANG, 0);
		return b_ocrlang;
	}

	public static void saveOcrLang(Context context, int lang) {
		SharedPreferences preferences = context.getSharedPreferences(
				D_BCR_SETTING, 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(D_SET_OCRLANG, lang);
		editor.commit();
	}

	public static int getKeyLang(Context context) {
		// Defaults to 2 when nothing has been saved.
		int b_keylang = context.getSharedPreferences(BCR_SETTING, 0).getInt(B_SET_KEYLANG, 2);
		return b_keylang;
	}

	public static void saveKeyLang(Context context, int lang) {
		SharedPreferences preferences = context.getSharedPreferences(
				BCR_SETTING, 0);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(B_SET_KEYLANG, lang);
		editor.commit();
	}
}
