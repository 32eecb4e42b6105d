/*
 * Stores the app's camera, recognition, speech, sort, UI-language, image-adjustment and lock
 * settings as key-value entries in three private SharedPreferences files. Most entries go in the
 * "new_config" file, the PIN goes in "new_checkSN", and the lock password with its type goes in
 * "doc_password_lock". Each setting has a static getter that returns a fixed default when its key
 * is absent, and a static setter that writes with commit(), so the value is on disk before the
 * setter returns. The class holds no state and every call reopens the file by name, so a setter's
 * value is seen by the next getter on the same key. getRcgLang is the one getter whose default
 * depends on the device locale and a string-array resource.
 */
package com.fenvatia.aipim.m.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.fenvatia.aipim.d.vo.PictureSize;
import com.fenvatia.entcc.R;

import java.util.Locale;

/**
 * 名片保存配置
 */
public class PreferencesBCR {

	/**
	 * File name shared by nearly every getter and setter below; changing it makes every stored
	 * setting read back as its default.
	 */
	public static final String BCR_CFG = "new_config";
	/**
	 * The PIN is kept in its own file, apart from the other settings.
	 */
	public static final String BCR_PIN = "new_checkSN";
	public static final String MAIN_SORT_TYPE = "bcr_main_sort_type";
	public static final String OCR_SUCCESS = "bcr_ocr_success";
	public static final String START_SUCCESS = "bcr_start_success";

	public static final String CAMERA_MODE = "camera_mode";
	public static final String CAMERA_FLASH_MODE = "camera_flash_mode";
	public static final String CAMERA_FLASH_MODE_BCR = "camera_flash_mode_bcr";
	public static final String CAMERA_RCG_LANG = "camera_rcg_lang";
	public static final String CAMERA_SIZE_MODE = "camera_size_mode";
	public static final String BIZCARD_EDIT_SAVE_PROMPT_SHARE_MYCARD = "save_prompt_share_mycard";

	/**
	 * Key of the PIN inside the BCR_PIN file, not inside BCR_CFG.
	 */
	public static final String PIN = "SN";
	public static final String FIRST_BOOT = "first_boot";
	/**
	 * Key under which isFeedBack and setFeedBack keep the feedback flag.
	 */
	public static final String PRRV = "prrv";
	/**
	 * Names a preferences file, not a key; it holds DOC_PASSWORD and DOC_PASSWORD_TYPE.
	 */
	public static final String DOC_PASSWORD_LOCK="doc_password_lock";
	public static final String DOC_PASSWORD = "doc_password";
	public static final String DOC_PASSWORD_TYPE = "doc_password_type";
	public static final String RECOG_DONE = "recog_done";
	
	/**
	 * Private, so the UI language is reached only through getUiLanguage and saveUiLanguage.
	 */
	private static final String UI_LANGUAGE = "ui_language";
	public static final String PICTURE_SIZE= "picture_size";
	
	public static final String COMPRESS_MODE = "compress_mode";
	public static final String SPEECH_LANGUAGE = "speech_language";
	public static final String IMAGE_MODE = "image_mode";
	
	
	//亮度对比度 锐度
	public static String CONTRAST_DEGREE="contrast_degree";
	/**
	 * These three keys are read with a default of 50 by their getters further down.
	 */
	public static String BRIGHTNESS_DEGREE="brightness_degree";
	public static String DETAIL="detail";
	
	/**
	 * 获取语音识别压缩方式
	 */
	public static int getCompressMode(Context ctxt) {
		SharedPreferences cfg = ctxt.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE);
		// An absent key yields compression mode 2.
		return cfg.getInt(COMPRESS_MODE, 2);

	}
	
	/**
	 * 保存语音识别压缩方式
	 */
	public static void saveCompressMode(Context context,int compressMode) {
		SharedPreferences cfg = context.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE);
		Editor ed = cfg.edit();
		ed.putInt(COMPRESS_MODE, compressMode);
		ed.commit();
	}
	
	/**
	 * 获取语音识别语言方式  0英语  1普中   2简中   3繁中
	 */
	public static int getSpeechLanguage(Context ctxt) {
		SharedPreferences cfg = ctxt.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE);
		// An absent key yields 1, the second code in the language table above.
		return cfg.getInt(SPEECH_LANGUAGE, 1);

	}
	
	/**
	 * 保存语音识别语言方式  0英语  1普中   2简中   3繁中
	 */
	public static void saveSpeechLanguage(Context context,int speechLanguage) {
		SharedPreferences cfg = context.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE);
		Editor ed = cfg.edit();
		ed.putInt(SPEECH_LANGUAGE, speechLanguage);
		ed.commit();
	}
	

	/**
	 * 获取图片模式
	 */
	public static int getImageMode(Context ctxt) {
		SharedPreferences cfg = ctxt.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE);
		// An absent key yields image mode 0.
		return cfg.getInt(IMAGE_MODE, 0);

	}
	
	/**
	 * 保存图片模式
	 */
	public static void saveImageMode(Context context,int imageMode) {
		SharedPreferences cfg = context.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE);
		Editor ed = cfg.edit();
		ed.putInt(IMAGE_MODE, imageMode);
		ed.commit();
	}
	
	/**
	 * 获得ui界面语言。 0中文  1英文
	 */
	public static int getUiLanguage(Context ctxt) {
		SharedPreferences cfg = ctxt.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE);
		// An absent key yields 0, the first code in the table above.
		return cfg.getInt(UI_LANGUAGE, 0);
	}
	
	/**
	 * 保存ui界面语言。 0中文  1英文
	 */
	public static void saveUiLanguage(Context context,int lang) {
		SharedPreferences cfg = context.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE);
		Editor ed = cfg.edit();
		ed.putInt(UI_LANGUAGE, lang);
		ed.commit();
	}
	

	/**
	 * 获取闪光灯模式
	 */
	public static int getFlashMode(Context ctxt) {
		SharedPreferences cfg = ctxt.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE);
		// Read as an int under CAMERA_FLASH_MODE, with 0 when nothing is stored.
		return cfg.getInt(CAMERA_FLASH_MODE , 0);

	}
	
	/**
	 * 保存闪光灯模式
	 */
	public static void saveFlashMode(Context context,int mode) {
		SharedPreferences cfg = context.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE);
		Editor ed = cfg.edit();
		ed.putInt(CAMERA_FLASH_MODE , mode);
		ed.commit();
	}	
	
	/**
	 * 获取拍摄模式
	 */
	public static int getCamaraMode (Context ctxt) {
		SharedPreferences cfg = ctxt.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE);
		// An absent key yields camera mode 1, not 0.
		return cfg.getInt(CAMERA_MODE , 1);

	}
	
	/**
	 * 保存拍摄模式
	 */
	public static void saveCamaraMode(Context context,int mode) {
		SharedPreferences cfg = context.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE);
		Editor ed = cfg.edit();
		ed.putInt(CAMERA_MODE , mode);
		ed.commit();
	}
	
	/**
	 * 获取Bcr拍摄时候的闪光灯模式
	 */
	public static String getFlashModeBcr(Context ctxt) {
		SharedPreferences cfg = ctxt.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE);
		// Returns "off" when nothing is stored under this key.
		return cfg.getString(CAMERA_FLASH_MODE , "off");
	}
	
	/**
	 * 保存Bcr拍摄时候的闪光灯模式
	 */
	public static void saveFlashModeBcr(Context context,String mode) {
		SharedPreferences cfg = context.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE);
		Editor ed = cfg.edit();
		ed.putString(CAMERA_FLASH_MODE , mode);
		ed.commit();
	}	
	
	
	/**
	 * 获取Bcr拍摄时候的拍摄图片大小
	 */
	public static int getSizeMode(Context ctxt) {
		SharedPreferences cfg = ctxt.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE);
		// An absent key yields size mode 0.
		return cfg.getInt(CAMERA_SIZE_MODE , 0);
	}
	
	/**
	 * 保存Bcr拍摄时候的拍摄图片大小
	 */
	public static void saveSizeMode(Context context,int mode) {
		SharedPreferences cfg = context.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE);
		Editor ed = cfg.edit();
		ed.putInt(CAMERA_SIZE_MODE , mode);
		ed.commit();
	}	
	
	
	/**
	 * 获取识别语言，未保存时按系统语言取默认值
	 */
	public static String getRcgLang(Context ctxt) {
		SharedPreferences cfg = ctxt.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE);
		Locale l = Locale.getDefault();
		// An empty string is the fallback for any locale not matched below; a saved value still
		// wins in every branch, since each branch only changes the default passed to getString.
		String rcglang = cfg.getString(CAMERA_RCG_LANG, "");
		// English is matched on language alone, so en-US and en-GB both take index 0 of
		// ocr_lang_type. Chinese needs language and country, so zh-CN takes index 2 and zh-TW
		// index 3. No branch uses index 1, and the array must have at least four entries for the
		// zh-TW branch.
		if (("en").equals(String.format("%s",l.getLanguage()))) {
			rcglang = cfg.getString(CAMERA_RCG_LANG, ctxt.getResources().getStringArray(R.array.ocr_lang_type)[0]);
		} else if (("zh-CN").equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))){
			rcglang = cfg.getString(CAMERA_RCG_LANG, ctxt.getResources().getStringArray(R.array.ocr_lang_type)[2]);
		} else if (("zh-TW").equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))){
			rcglang = cfg.getString(CAMERA_RCG_LANG, ctxt.getResources().getStringArray(R.array.ocr_lang_type)[3]);
		}
		return rcglang;
	}
	
	/**
	 * 保存识别语言
	 */
	public static void saveRcgLang(Context ctxt,String rcglang) {
		SharedPreferences cfg = ctxt.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE);
		Editor ed = cfg.edit();
		
		// Android treats a null value passed to putString as a removal, which would send
		// getRcgLang back to its locale-based default.
		ed.putString(CAMERA_RCG_LANG, rcglang);
		ed.commit();
	}


	/**
	 * 判断BCR是否启动过
	 */
	public static boolean getStartSuccess(Context ctxt) {
		SharedPreferences cfg = ctxt.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE);
		// Reads false until saveStartSuccess has run once.
		return cfg.getBoolean(START_SUCCESS, false);
	}

	public static void saveStartSuccess(Context context) {
		SharedPreferences cfg = context.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE);
		Editor ed = cfg.edit();
		// Only ever writes true; nothing in this class clears the flag again.
		ed.putBoolean(START_SUCCESS, true);
		ed.commit();
	}
	
	
	
	/**
	 * Reads the literal keys that savePictureSize writes. When neither is stored, the result is a
	 * 0 by 0 size, which marks that no size has been saved yet.
	 */
	public static PictureSize getPictureSize(Context ctxt) {
		SharedPreferences cfg = ctxt.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE);
		int pictureSizeWidth = cfg.getInt("pictureSizeWidth", 0);
		int pictureSizeHeight = cfg.getInt("pictureSizeHeight", 0);
		return new PictureSize(pictureSizeWidth, pictureSizeHeight);
	}
	
	/**
	 * 保存相机拍照的图片尺寸
	 */
	public static void savePictureSize(Context context,PictureSize pictureSize){
		SharedPreferences cfg = context.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE);
		Editor ed = cfg.edit();
		// pictureSize must be non-null. Both dimensions go into one commit, so a reader never sees
		// a new width paired with an old height.
		ed.putInt("pictureSizeWidth", pictureSize.getWidth());
		ed.putInt("pictureSizeHeight", pictureSize.getHeight());
		ed.commit();
	}

	/**
	 * 判断识别服务是否识别成功
	 */
	public static boolean getOcrSuccess(Context ctxt) {
		SharedPreferences cfg = ctxt.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE);
		// Reads false until saveOcrSuccess has run once.
		return cfg.getBoolean(OCR_SUCCESS, false);
	}

	public static void saveOcrSuccess(Context context) {
		SharedPreferences cfg = context.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE);
		Editor ed = cfg.edit();
		// As with the start flag, only true is ever written here.
		ed.putBoolean(OCR_SUCCESS, true);
		ed.commit();
	}


	/**
	 * 获取名片夹排序方式
	 */
	public static int getSortType(Context ctxt) {
		SharedPreferences cfg = ctxt.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE);
		// With no saved choice, sort type 4 is used.
		return cfg.getInt(MAIN_SORT_TYPE, 4);
	}

	/**
	 * 设置名片夹排序方式
	 */
	public static void saveSortType(Context context, int type) {
		SharedPreferences cfg = context.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE);
		Editor ed = cfg.edit();
		ed.putInt(MAIN_SORT_TYPE, type);
		ed.commit();
	}

	/**
	 * 获取反馈状态
	 */
	public static boolean isFeedBack(Context context) {
		SharedPreferences cfg = context.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE);
		// The feedback flag is kept under the PRRV key and reads false until setFeedBack stores a
		// value.
		return cfg.getBoolean(PRRV, false);

	}

	/**
	 * 设置反馈状态
	 */
	public static void setFeedBack(Context context, boolean status) {
		SharedPreferences cfg = context.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE);
		Editor ed = cfg.edit();
		ed.putBoolean(PRRV, status);
		ed.commit();
	}
	
	/**
	 * 是否第一次启动该软件
	 */
	public static boolean isFirstBoot(Context context) {
		SharedPreferences cfg = context.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE);
		// An absent key reads false, so this returns true only after setFirstBoot(context, true)
		// has been called.
		return cfg.getBoolean(FIRST_BOOT, false);

	}
	
	/**
	 * 设置是否第一次启动该软件
	 */
	public static void setFirstBoot(Context context, boolean first) {
		SharedPreferences cfg = context.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE);
		Editor ed = cfg.edit();
		ed.putBoolean(FIRST_BOOT, first);
		ed.commit();
	}
	
	
	/**
	 * 名片信息保存后是否提示分享到我的名片夹
	 */
	public static boolean isPromptShareMycard(Context context){
		SharedPreferences cfg = context.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE);
		// Reads false until setPromptShareMycard stores a value.
		return cfg.getBoolean(BIZCARD_EDIT_SAVE_PROMPT_SHARE_MYCARD, false);
	}
	
	/**
	 * 设置名片信息保存后是否提示分享到我的名片夹
	 */
	public static void setPromptShareMycard(Context context,boolean bool){
		SharedPreferences cfg = context.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE);
		Editor ed = cfg.edit();
		ed.putBoolean(BIZCARD_EDIT_SAVE_PROMPT_SHARE_MYCARD, bool);
		ed.commit();
	}

	public static String getPIN(Context context) {
		SharedPreferences cfg = context.getSharedPreferences(BCR_PIN, Context.MODE_PRIVATE);
		// "nothing" is the marker for no PIN. A missing key and a stored empty string both map to
		// it, so isPIN treats them alike; a PIN literally equal to "nothing" also reads as no PIN.
		String pin = cfg.getString(PIN, "nothing");
		if ("".equals(pin))
			pin = "nothing";
		return pin;
	}

	public static void setPIN(Context context, String pin) {
		SharedPreferences cfg = context.getSharedPreferences(BCR_PIN, Context.MODE_PRIVATE);

		Editor ed = cfg.edit();
		// Writing an empty string here makes getPIN report "nothing" afterward.
		ed.putString(PIN, pin);
		ed.commit();
	}

	public static String getLockPassword(Context context) {
		SharedPreferences cfg = context.getSharedPreferences(DOC_PASSWORD_LOCK, Context.MODE_PRIVATE);
		// An unset password returns an empty string.
		return cfg.getString(DOC_PASSWORD, "");
	}
	
	public static int getPasswordLockType(Context context) {
		SharedPreferences cfg = context.getSharedPreferences(DOC_PASSWORD_LOCK, Context.MODE_PRIVATE);
		// An unset lock type returns 0.
		return cfg.getInt(DOC_PASSWORD_TYPE, 0);
	}
	
	public static void setLockPasswordAndType(Context context,int passwordLockType,String lockPassword) {
		SharedPreferences cfg = context.getSharedPreferences(DOC_PASSWORD_LOCK, Context.MODE_PRIVATE);
		Editor ed = cfg.edit();
		// Type and password are written in one commit, so a reader sees both updated together.
		ed.putInt(DOC_PASSWORD_TYPE, passwordLockType);
		ed.putString(DOC_PASSWORD, lockPassword);
		ed.commit();
	}

	public static boolean isPIN(Context context) {
		// True only when getPIN returns something other than the "nothing" marker.
		return !"nothing".equals(getPIN(context));
	}
	
	/**
	 * 是否已经识别了
	 */
	public static boolean isRecogDone(Context context){
		SharedPreferences cfg = context.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE);
		// Reads false until setRecogDone stores a value.
		return cfg.getBoolean(RECOG_DONE, false);
	}
	
	public static void setRecogDone(Context context,boolean isRecogDone){
		SharedPreferences cfg = context.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE);
		Editor ed = cfg.edit();
		ed.putBoolean(RECOG_DONE, isRecogDone);
		ed.commit();
	}
	
	
	/**
	 * 获取对比度   默认50
	 */
	public static int getContrastDegree(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE);
		// Contrast, brightness and detail each default to 50 when nothing has been saved.
		return sharedPreferences.getInt(CONTRAST_DEGREE, 50);
	}
	
	public static void saveContrastDegree(Context context,int degree){
		SharedPreferences sharedPreferences = context.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putInt(CONTRAST_DEGREE, degree);
		editor.commit();
	}
	
	public static int getBrightnessDegree(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE);
		// Same default of 50 as contrast, kept under BRIGHTNESS_DEGREE.
		return sharedPreferences.getInt(BRIGHTNESS_DEGREE, 50);
	}
	
	public static void saveBrightnessDegree(Context context,int degree){
		SharedPreferences sharedPreferences = context.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putInt(BRIGHTNESS_DEGREE, degree);
		editor.commit();
	}
	
	
	public static int getDetail(Context context){
		SharedPreferences sharedPreferences = context.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE);
		// Same default of 50, kept under the DETAIL key.
		return sharedPreferences.getInt(DETAIL, 50);
	}
	
	public static void saveDetail(Context context,int degree){
		SharedPreferences sharedPreferences = context.getSharedPreferences(BCR_CFG, Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		// Saved under DETAIL even though the parameter is named degree, matching the key getDetail
		// reads.
		editor.putInt(DETAIL, degree);
		editor.commit();
	}
}
