/*
 * Persists app settings as typed key/value pairs through SharedPreferences, with one static
 * get/save pair per setting. Each getter opens its file and returns the stored value, or a fixed
 * default when the key was never written, so defaults differ per setting and decide behaviour on
 * first launch. Each saver writes a single key and calls commit(), which writes synchronously and
 * blocks the caller until the file is written. Most settings live in BCR_SETTING, first-run,
 * cancel and sync values live in D_SETTING, and only the OCR language lives in user_info.
 */
package com.fenvatia.aipim.d.other;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Static accessors over three preference files: BCR_SETTING, D_SETTING and "user_info". A key must
 * be read from the same file it was written to, or the read returns the default. Key strings are
 * what is stored on the device, so changing one, even a misspelt one, loses saved settings.
 */
public class BcrPreference {
	/**
	 * Name of the main preference file; being public, other code can open the same file directly.
	 */
	public static final String BCR_SETTING = "bcr_setting";
	/**
	 * Name of the second preference file, holding the first-run, cancel and sync values.
	 */
	public static final String D_SETTING = "d_setting";
	private static final String B_SET_KEYLANG = "b_set_keylang";
	/**
	 * Key for the OCR language; the stored key is the literal string "1", kept in the user_info
	 * file.
	 */
	private static final String D_SET_OCRLANG = "1";
	private static final String B_SET_CAMERA = "b_set_camera";
	private static final String B_SET_INVENTION = "b_set_invention";
	private static final String B_SET_SHARE = "b_set_share";
	private static final String B_SET_DIM = "b_set_dim";
	private static final String B_SET_SHUTTER_SOUND = "b_set_shutter_sound";
	private static final String B_EDIT_STORE = "b_edit_store";
	/**
	 * A file name, not a key: the third preference file, read and written only by getOcrLang and
	 * saveOcrLang.
	 */
	private static final String D_BCR_SETTING = "user_info";
	/**
	 * Key spelt "first_main", kept in BCR_SETTING, while the similar D_FIRST counter lives in
	 * D_SETTING.
	 */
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
	 * Defaults to true, so suggestions read as on until saveCharSuggest stores false.
	 */
	public static Boolean getCharSuggest(Context ctxt) {
		return ctxt.getSharedPreferences(BCR_SETTING, Context.MODE_PRIVATE).getBoolean(D_CHAR_SUGGEST, true);
	}
	
	/**
	 * The Boolean is unboxed by putBoolean, so passing null throws NullPointerException; the same
	 * holds for every saver here that takes a Boolean.
	 */
	public static void saveCharSuggest(Context context, Boolean isOnCharSuggest) {
		SharedPreferences preferences = context.getSharedPreferences(
				BCR_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(D_CHAR_SUGGEST, isOnCharSuggest);
		editor.commit();
	}
	
	/**
	 * Defaults to true when never saved.
	 */
	public static Boolean getSetdim(Context ctxt) {
		return ctxt.getSharedPreferences(BCR_SETTING, Context.MODE_PRIVATE).getBoolean(B_SET_DIM, true);
	}

	/**
	 * Writes B_SET_DIM in BCR_SETTING, the same file and key that getSetdim reads.
	 */
	public static void saveGetdim(Context context, Boolean dim) {
		SharedPreferences preferences = context.getSharedPreferences(
				BCR_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(B_SET_DIM, dim);
		editor.commit();
	}
	
	/**
	 * Defaults to true, so the shutter sound reads as on until turned off.
	 */
	public static Boolean getSetShutterSound(Context ctxt) {
		return ctxt.getSharedPreferences(BCR_SETTING, Context.MODE_PRIVATE).getBoolean(B_SET_SHUTTER_SOUND, true);
	}

	public static void saveShutterSound(Context context, Boolean isOpenShutterSound) {
		SharedPreferences preferences = context.getSharedPreferences(
				BCR_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(B_SET_SHUTTER_SOUND, isOpenShutterSound);
		editor.commit();
	}

	/**
	 * Defaults to true, unlike getHasAutoCloud, which defaults to false.
	 */
	public static Boolean getHasWifiAutoCloud(Context ctxt) {
		return ctxt.getSharedPreferences(BCR_SETTING, Context.MODE_PRIVATE).getBoolean(D_HAS_WIFI_AUTO_CLOUD, true);
	}

	public static void saveHasWifiAutoCloud(Context context, Boolean isWifi) {
		SharedPreferences preferences = context.getSharedPreferences(
				BCR_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(D_HAS_WIFI_AUTO_CLOUD, isWifi);
		editor.commit();
	}
	
	/**
	 * Returns the saved cloud name, or an empty string if none was saved.
	 */
	public static String getCloud(Context ctxt) {
		return ctxt.getSharedPreferences(BCR_SETTING, Context.MODE_PRIVATE).getString(D_CLOUD, "");
	}

	/**
	 * Passing null removes the key, so the next getCloud returns the empty default again.
	 */
	public static void saveCloud(Context context,String cloudName) {
		SharedPreferences preferences = context.getSharedPreferences(
				BCR_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(D_CLOUD, cloudName);
		editor.commit();
	}
	
	/**
	 * Returns a primitive and defaults to false, so this setting reads false until saved as true.
	 */
	public static boolean getHasAutoCloud(Context ctxt) {
		return ctxt.getSharedPreferences(BCR_SETTING, Context.MODE_PRIVATE).getBoolean(D_HAS_AUTO_CLOUD, false);
	}

	public static void saveHasAutoCloud(Context context,boolean isAutoCloud) {
		SharedPreferences preferences = context.getSharedPreferences(BCR_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(D_HAS_AUTO_CLOUD, isAutoCloud);
		editor.commit();
	}

	/**
	 * Defaults to false when never saved.
	 */
	public static Boolean getSetcamera(Context ctxt) {
		return ctxt.getSharedPreferences(BCR_SETTING, Context.MODE_PRIVATE).getBoolean(B_SET_CAMERA, false);
	}

	public static void saveGetcamera(Context context, Boolean camera) {
		SharedPreferences preferences = context.getSharedPreferences(
				BCR_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(B_SET_CAMERA, camera);
		editor.commit();
	}

	/**
	 * Defaults to false when never saved.
	 */
	public static Boolean getSetinvention(Context ctxt) {
		return ctxt.getSharedPreferences(BCR_SETTING, Context.MODE_PRIVATE).getBoolean(B_SET_INVENTION, false);
	}

	public static void saveGetinvention(Context context, Boolean invention) {
		SharedPreferences preferences = context.getSharedPreferences(
				BCR_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(B_SET_INVENTION, invention);
		editor.commit();
	}
	
	/**
	 * Defaults to true when never saved.
	 */
	public static Boolean getSetshare(Context ctxt) {
		return ctxt.getSharedPreferences(BCR_SETTING, Context.MODE_PRIVATE).getBoolean(B_SET_SHARE, true);
	}

	public static void saveGetshare(Context context, Boolean share) {
		SharedPreferences preferences = context.getSharedPreferences(
				BCR_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(B_SET_SHARE, share);
		editor.commit();
	}
	
	/**
	 * Defaults to true; the matching saver is saveStore.
	 */
	public static Boolean getEditStore(Context ctxt) {
		return ctxt.getSharedPreferences(BCR_SETTING, Context.MODE_PRIVATE).getBoolean(B_EDIT_STORE, true);
	}

	public static void saveStore(Context context, Boolean editStore) {
		SharedPreferences preferences = context.getSharedPreferences(
				BCR_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(B_EDIT_STORE, editStore);
		editor.commit();
	}
	
	/**
	 * Reads an int that defaults to 0 and logs it at error level on every call.
	 */
	public static int getFirstMain(Context context) {
		int b_first = context.getSharedPreferences(BCR_SETTING, Context.MODE_PRIVATE).getInt(FIRST_MIAN, 0);
		Log.e("cao", "b_first  " + b_first );
		return b_first;
	}

	public static void saveFirstMain(Context context, int firstMain) {
		SharedPreferences preferences = context.getSharedPreferences(
				BCR_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(FIRST_MIAN, firstMain);
		editor.commit();
	}

	/**
	 * Reads from D_SETTING, so it is independent of the value getFirstMain reads from BCR_SETTING;
	 * defaults to 0.
	 */
	public static int getDFirst(Context context) {
		return context.getSharedPreferences(D_SETTING, Context.MODE_PRIVATE).getInt(D_FIRST, 0);
	}

	public static void saveDFirst(Context context, int dFirst) {
		SharedPreferences preferences = context.getSharedPreferences(
				D_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(D_FIRST, dFirst);
		editor.commit();
	}
	
	/**
	 * Defaults to false; saveDCancle stores the flag in the same D_SETTING file.
	 */
	public static boolean getDCancle(Context context) {
		return context.getSharedPreferences(D_SETTING, Context.MODE_PRIVATE).getBoolean(D_CANCLE, false);
	}

	public static void saveDCancle(Context context, Boolean cancel) {
		SharedPreferences preferences = context.getSharedPreferences(
				D_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(D_CANCLE, cancel);
		editor.commit();
	}
	
	/**
	 * Returns the stored sync time text unchanged, or an empty string if none was saved.
	 */
	public static String getDSynctime(Context context) {
		return context.getSharedPreferences(D_SETTING, Context.MODE_PRIVATE).getString(D_SYNCTIME, "");
	}

	public static void saveDSynctime(Context context, String synctime) {
		SharedPreferences preferences = context.getSharedPreferences(D_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(D_SYNCTIME, synctime);
		editor.commit();
	}
	
	/*同步时间*/
	public static int getDSynctimeOfWeek(Context context) {
		return context.getSharedPreferences(D_SETTING, Context.MODE_PRIVATE).getInt(D_SYNCTIME_WEEK, -1);
	}

	public static void saveDSynctimeOfWeek(Context context, int weekIndex) {
		SharedPreferences preferences = context.getSharedPreferences(D_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(D_SYNCTIME_WEEK, weekIndex);
		editor.commit();
	}
	
	/*同步成功名片数量*/
	public static int getDSyncSuccessCount(Context context) {
		return context.getSharedPreferences(D_SETTING, Context.MODE_PRIVATE).getInt(D_SYNC_SUCCESS_COUNT, 0);
	}

	public static void saveDSyncSuccessCount(Context context, int count) {
		SharedPreferences preferences = context.getSharedPreferences(D_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(D_SYNC_SUCCESS_COUNT, count);
		editor.commit();
	}
	
	/**
	 * Defaults to 1, unlike the 0 and -1 defaults of the other int values in D_SETTING.
	 */
	public static int getDSyncFirsttime(Context context) {
		return context.getSharedPreferences(D_SETTING, Context.MODE_PRIVATE).getInt(D_SYNCFIRSTTIME, 1);
	}

	public static void saveDSyncFirsttime(Context context, int syncFirstTime) {
		SharedPreferences preferences = context.getSharedPreferences(
				D_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(D_SYNCFIRSTTIME, syncFirstTime);
		editor.commit();
	}
	
	/**
	 * Reads the user_info file, not BCR_SETTING, and defaults to 0.
	 */
	public static int getOcrLang(Context ctxt) {
		return ctxt.getSharedPreferences(D_BCR_SETTING, Context.MODE_PRIVATE).getInt(D_SET_OCRLANG, 0);
	}

	public static void saveOcrLang(Context context, int lang) {
		SharedPreferences preferences = context.getSharedPreferences(
				D_BCR_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(D_SET_OCRLANG, lang);
		editor.commit();
	}

	/**
	 * Defaults to 2 and lives in BCR_SETTING, apart from the OCR language in user_info.
	 */
	public static int getKeyLang(Context context) {
		return context.getSharedPreferences(BCR_SETTING, Context.MODE_PRIVATE).getInt(B_SET_KEYLANG, 2);
	}

	public static void saveKeyLang(Context context, int lang) {
		SharedPreferences preferences = context.getSharedPreferences(
				BCR_SETTING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(B_SET_KEYLANG, lang);
		editor.commit();
	}
}
