/*
 * Static helpers for the app's account, sync and image screens. The account, password and email
 * checks show a toast for the first rule that fails and return a boolean. The network checks read
 * the active NetworkInfo. Settings positions are mapped both ways between list indexes and stored
 * preference codes. getWeekOfDate stores a weekday index that getCurrentLanguageOfTime reads back
 * later. The image helpers decode files with a sample size chosen from a bounds-only decode, then
 * scale, rotate, re-encode or copy them into app folders.
 */
package com.fenvatia.aipim.d.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fenvatia.aipim.d.other.BcrPreference;
import com.fenvatia.aipim.d.sync.DSyncConfig;
import com.fenvatia.aipim.d.vo.Document;
import com.fenvatia.aipim.d.vo.UserLockPasswordInfo;
import com.fenvatia.aipim.m.base.App;
import com.fenvatia.aipim.m.base.Debug;
import com.fenvatia.aipim.m.config.PreferencesBCR;
import com.fenvatia.aipim.m.other.FileUtil;
import com.fenvatia.aipim.m.other.ImageUtil;
import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	public static final String API_URL = "http://sync.example:5006/SrvXMLAPI";
	
	/**
	 * Pixel-count limits (width times height) used by scaleBitmap: above the max it samples by 4,
	 * from min to max inclusive by 2, and below min it keeps full size.
	 */
	public static final int IMAGE_SIZE_MIN = 1700000;
	public static final int IMAGE_SIZE_MAX = 4500000;
	
	public static final String PURE_NUMBERS = "1234567890";
	public static final String REASONABLE_CHARACTER = "_1234567890ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

	/**
	 * 判断账号是否只包含合法字符
	 * 
	 * @param context  上下文环境
	 * @param accountstr 输入框内的字符串
	 * @return
	 */
	public static boolean isUseOfAccount(Context context, String accountstr) {
		// Each character must occur in REASONABLE_CHARACTER, so only ASCII letters, digits and
		// underscore pass. An empty string passes, and a null string throws. The first bad
		// character shows one toast and stops the loop.
		char[] ch = accountstr.toCharArray();
		for (int i = 0; i < ch.length; i++) {
			int index = REASONABLE_CHARACTER.indexOf(String.valueOf(ch[i]));
			if (index == -1) {
				ToastUtil.showLollipopToast(context.getResources().getString(R.string.d_not_use_of_character), context);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 判断账号是否为纯数字
	 * 
	 * @param context  上下文环境
	 * @param accountstr 输入框内的字符串
	 * @return
	 */
	public static boolean isPureNumbersOfAccount(Context context, String accountstr) {
		// No toast here; an empty string returns true because the loop never runs.
		char[] ch = accountstr.toCharArray();
		for (int i = 0; i < ch.length; i++) {
			int index = PURE_NUMBERS.indexOf(String.valueOf(ch[i]));
			if (index == -1) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 判断两次输入的密码是否合法,判断位数
	 */
	public static boolean isPasswordAccordWithLengh(Context context,String passwordstr, String repeatPasswordstr) {
		// The checks run in order and only the first failing one shows its toast. Both lengths are
		// checked, then the letter-and-digit rule, then equality. For example "abc" fails on
		// length before the two strings are compared.
		boolean bool = false;
		if (passwordstr.length() < 8
				|| passwordstr.length() > 16) {
			ToastUtil.showLollipopToast(context.getResources().getString(R.string.d_password_length), context);
			bool = false;
		} else if (repeatPasswordstr.length() < 8
				|| repeatPasswordstr.length() > 16) {
			ToastUtil.showLollipopToast(context.getResources().getString(R.string.d_password_length), context);
			bool = false;
		} else if (!isPasswordWordorNum(passwordstr) || !isPasswordWordorNum(repeatPasswordstr)) {
			ToastUtil.showLollipopToast(context.getResources().getString(R.string.d_password_length_new), context);
			bool = false;
		} else if (!repeatPasswordstr.equals(passwordstr)) {
			ToastUtil.showLollipopToast(context.getResources().getString(R.string.m_login_two_different_password), context);
			bool = false;
		} else {
			bool = true;
		}
		return bool;
	}
	
	/**
	 * 判断密码是否为8到16位且同时包含字母和数字
	 * 
	 */
	public static boolean isPasswordWordorNum(String text) {
		// The two lookaheads reject strings made only of digits or only of letters, and the class
		// allows only ASCII letters and digits, 8 to 16 of them. "abcd1234" passes, while
		// "12345678", "abcdefgh" and "abcd_123" fail.
		String regex = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$";
		return text.matches(regex);
	}

	/**
	 * 判断邮箱是否合法
	 * 
	 * @param context  上下文环境
	 * @param emailStr 输入框内的字符串
	 * @return
	 */
	public static boolean isUseOfEmail(Context context, String emailStr) {
		// Only the presence of both '@' and '.' anywhere in the string is checked, in any order. A
		// null input skips the empty branch and then throws on indexOf.
		boolean bool = false;
		if ("".equals(emailStr)) {
			ToastUtil.showLollipopToast(context.getResources().getString(R.string.m_login_emailnull), context);
		} else if (emailStr.indexOf("@") == -1 || emailStr.indexOf(".") == -1) {
			ToastUtil.showLollipopToast(context.getResources().getString(R.string.m_login_emailwrong_new), context);
		} else {
			bool = true;
		}
		return bool;
	}

	/**
	 * 判断帐号、密码或两个都为空的情况
	 * 
	 * @param context 
	 * @param accountstr  账号内容
	 * @param passwordstr  密码内容
	 * @return
	 */
	public static boolean isNull(Context context, String accountstr, String passwordstr) {
		// Returns true when something is missing, which is the opposite sense of isNotNull. When
		// both fields are empty only the combined message is shown. A null field is not equal to
		// "" and so counts as filled.
		boolean bool = true;
		if ("".equals(accountstr) && "".equals(passwordstr)) {
			ToastUtil.showLollipopToast(context.getResources().getString(R.string.m_login_acountpwdnull), context);
		} else if ("".equals(accountstr)) {
			ToastUtil.showLollipopToast(context.getResources().getString(R.string.m_login_acountnull), context);
		} else if ("".equals(passwordstr)) {
			ToastUtil.showLollipopToast(context.getResources().getString(R.string.m_login_pwdnull), context);
		} else {
			bool = false;
		}
		return bool;
	}
	
	public static boolean isNotNull(Context context, String accountstr, String passwordstr, String repeatPasswordstr) {
		// Returns true only when account, password and repeated password are all non-empty. The
		// repeat field is checked last, so an empty account is reported first.
		boolean bool = false;
		if ("".equals(accountstr) && "".equals(passwordstr)) {
			ToastUtil.showLollipopToast(context.getResources().getString(R.string.m_login_acountpwdnull), context);
		} else if ("".equals(accountstr)) {
			ToastUtil.showLollipopToast(context.getResources().getString(R.string.m_login_acountnull), context);
		} else if ("".equals(passwordstr)) {
			ToastUtil.showLollipopToast(context.getResources().getString(R.string.m_login_pwdnull), context);
		} else if ("".equals(repeatPasswordstr)) {
			ToastUtil.showLollipopToast(context.getResources().getString(R.string.m_login_repeatpwdnull), context);
		} else {
			bool = true;
		}
		return bool;
	}

	/**
	 * 判断手机是否连接到网络
	 * 
	 * @param context
	 * @return 只要手机连接有网络，无论什么网，都返回 true
	 */
	public static boolean isMobileConnected(Context context) {

		boolean result = false;
		// 通过context获取通信管理者
		ConnectivityManager manager = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			// 通过通信管理者获取网络连接信息
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info != null) {
				// 判断网络是否处于可用状态
				if (info.isAvailable()) {
					result = true;
				}
			}
		}
		return result;
	}
	
	/**
	 * 判断服务返回的字符串，提示给手机端用
	 * 
	 * @param context 
	 * @param result 服务器返回的结果
	 */
	public static void getFailResult(Context context, String result) {
		// Codes are found by substring search, and the first match in this order decides the
		// toast. A result that contains none of these codes shows nothing.
		if (result.indexOf("-100") != -1) {
			ToastUtil.showLollipopToast(context.getResources().getString(R.string.d_input_correct_account_psw), context);
		} else if (result.indexOf("-106") != -1) {
			ToastUtil.showLollipopToast(context.getResources().getString(R.string.d_word_fail), context);
		} else if (result.indexOf("-115") != -1) {
			ToastUtil.showLollipopToast(context.getResources().getString(R.string.m_has_Reg), context);
		} else if (result.indexOf("-120") != -1) {
			ToastUtil.showLollipopToast(context.getResources().getString(R.string.m_login_emailwrong), context);
		} else if (result.indexOf("-121") != -1) {
			ToastUtil.showLollipopToast(context.getResources().getString(R.string.m_login_net_buzy), context);
		} else if (result.indexOf("-124") != -1) {
			ToastUtil.showLollipopToast(context.getResources().getString(R.string.m_login_send_email_fail), context);
		} else if (result.indexOf("-128") != -1) {
			ToastUtil.showLollipopToast(context.getResources().getString(R.string.m_login_send_email_more_than_three), context);
		} else if (result.indexOf("-129") != -1) {			//账号未注册
			ToastUtil.showLollipopToast(context.getResources().getString(R.string.m_login_Account_not_exist), context);
		} else if (result.indexOf("-130") != -1) {			//邮箱与账号对应不上
			ToastUtil.showLollipopToast(context.getResources().getString(R.string.m_login_account_not_together_email), context);
		} else if (result.indexOf("-132") != -1) {			//兑换码无效
			ToastUtil.showLollipopToast(context.getResources().getString(R.string.d_exchange_code_invalid), context);
		} else if (result.indexOf("-133") != -1) {			//兑换码无效
			ToastUtil.showLollipopToast(context.getResources().getString(R.string.d_exchange_code_invalid), context);
		} else if (result.indexOf("-134") != -1) {			//兑换失败
			ToastUtil.showLollipopToast(context.getResources().getString(R.string.d_exchange_code_fail), context);
		} else if (result.indexOf("-136") != -1) {			//该兑换码已被使用，请换其他
			ToastUtil.showLollipopToast(context.getResources().getString(R.string.d_exchange_code_used_code), context);
		}
	}
	
	/**
	 * 获取当前语言
	 */
	public static String getCurrentLanguage() {
		String gg = "";
		Locale l = Locale.getDefault();
		// Maps the default locale to a code: "1" for zh-CN, "2" for zh-TW or zh-HK, and "3" for
		// every other locale, including plain "zh" with no country.
		if ("zh-CN".equals(String.format("%s-%s", l.getLanguage(),l.getCountry()))) {
			gg = "1";
		} else if ("zh-TW".equals(String.format("%s-%s", l.getLanguage(), l.getCountry())) 
				|| "zh-HK".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))) {
			gg = "2";
		} else {
			gg = "3";
		}
		return gg;
	}
	
	/**
	 * 获取XML内容
	 * @param xmlString
	 * @param beforeString
	 * @param afterString
	 * @return
	 */
	public static String getXMLContent(String xmlString, String beforeString, String afterString) {
		String content = "";

		// Both markers are searched from the start of the string. For "<a>x</a>" with "<a>" and
		// "</a>", beforeIndex is 0 and afterIndex is 4, giving substring(3, 4) = "x". If either
		// marker is absent the result is "". If the after marker occurs before the end of the
		// before marker, substring throws.
		int beforeIndex = xmlString.indexOf(beforeString);
		int afterIndex = xmlString.indexOf(afterString);
		if(beforeIndex != -1 && afterIndex != -1) {
			content = xmlString.substring(beforeIndex + beforeString.length(), afterIndex);
		}
		return content;
	}
	
	/**
	 * Turns a stored preference code into a list position and is the inverse of
	 * saveSelectedPosition. An unknown mode or unknown stored code gives position 0.
	 */
	public static int getSelectedPosition(Context context, String whichMode) {
		int index = 0;
		if (whichMode.equals("CompressMode")) {
			// The compress list is in reverse order of the stored code: code 3 is position 0 and
			// code 1 is position 2.
			int compressMode = PreferencesBCR.getCompressMode(context);
			switch (compressMode) {
			case 1:
				index = 2;
				break;

			case 2:
				index = 1;
				break;

			case 3:
				index = 0;
				break;

			default:
				break;
			}
		} else if (whichMode.equals("ImageMode")){
			int imageMode = PreferencesBCR.getImageMode(context);
			switch (imageMode) {
			case 0:
				index = 0;
				break;
			case 1:
				index = 1;
				break;
			case 2:
				index = 2;
				break;
			case 3:
				index = 3;
				break;
			default:
				break;
			}
		} else if (whichMode.equals("OcrLang")){
			// OCR language codes are not contiguous (21, 31 to 38), so each one maps explicitly to
			// positions 0 to 11. Code 0 means no language was chosen yet.
			int Id = BcrPreference.getOcrLang(context);
			switch (Id) {
			case 1:
				index = 0;
				break;
			case 2:
				index = 1;
				break;
			case 21:
				index = 2;
				break;
			case 3:
				index = 3;
				break;
			case 31:
				index = 4;
				break;
			case 32:
				index = 5;
				break;
			case 33:
				index = 6;
				break;
			case 34:
				index = 7;
				break;
			case 35:
				index = 8;
				break;
			case 36:
				index = 9;
				break;
			case 37:
				index = 10;
				break;
			case 38:
				index = 11;
				break;
			case 0:
				// 未指定识别语言时按系统语言选择
				Locale l = Locale.getDefault();
				// Only the language is compared for English, so any English locale picks position
				// 0. The other entries need an exact language-country pair, and unmatched locales
				// also fall back to 0.
				if ("en".equals(String.format("%s", l.getLanguage()))) {
					index = 0;
				} else if ("zh-CN".equals(String.format("%s-%s", l.getLanguage(),l.getCountry()))) {
					index = 1;
				} else if ("zh-TW".equals(String.format("%s-%s", l.getLanguage(), l.getCountry())) 
						|| "zh-HK".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))) {
					index = 2;
				} else if ("de-DE".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))) {
					index = 3;
				} else if ("fr-FR".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))) {
					index = 4;
				} else if ("it-IT".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))) {
					index = 5;
				} else if ("es-ES".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))) {
					index = 6;
				} else if ("sv-SE".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))) {
					index = 7;
				} else if ("fi-FI".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))) {
					index = 8;
				} else if ("da-DK".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))) {
					index = 9;
				} else if ("pt-PT".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))) {
					index = 10;
				} else if ("nl-NL".equals(String.format("%s-%s", l.getLanguage(), l.getCountry()))) {
					index = 11;
				} else {
					index = 0;
				}
				break;
			default:
				break;
			}
		}
		return index;
	}
	
	/**
	 * Stores the code for a chosen list position, reversing getSelectedPosition. An out-of-range
	 * position saves 0. For OcrLang a saved 0 makes the next getSelectedPosition fall back to the
	 * system locale.
	 */
	public static void saveSelectedPosition(Context context, String whichMode, int position) {
		if (whichMode.equals("CompressMode")) {
			int compressMode = 0;
			switch (position) {
			case 0:
				compressMode = 3;
				break;
				
			case 1:
				compressMode = 2;
				break;
				
			case 2:
				compressMode = 1;
				break;

			default:
				break;
			}
			PreferencesBCR.saveCompressMode(context, compressMode);
		} else if (whichMode.equals("ImageMode")) {
			int imageMode = 0;
			switch (position){
			case 0:
				imageMode = 0;
				break;
			case 1:
				imageMode = 1;
				break;
			case 2:
				imageMode = 2;
				break;
			case 3:
				imageMode = 3;
				break;
			default:
				break;
			}
			PreferencesBCR.saveImageMode(context, imageMode);
		} else if (whichMode.equals("OcrLang")) {
			int ocrLang = 0;
			switch (position) {
			case 0:
				ocrLang = 1;
				break;
			case 1:
				ocrLang = 2;
				break;
			case 2:
				ocrLang = 21;
				break;
			case 3:
				ocrLang = 3;
				break;
			case 4:
				ocrLang = 31;
				break;
			case 5:
				ocrLang = 32;
				break;
			case 6:
				ocrLang = 33;
				break;
			case 7:
				ocrLang = 34;
				break;
			case 8:
				ocrLang = 35;
				break;
			case 9:
				ocrLang = 36;
				break;
			case 10:
				ocrLang = 37;
				break;
			case 11:
				ocrLang = 38;
				break;
			default:
				break;
			}
			BcrPreference.saveOcrLang(context, ocrLang);
		}
	}
	
	public static boolean isSuperAccount(Context context) {
		// A pay status of exactly 1 counts as a super account; every other value does not.
		return DSyncConfig.getPayStatus(context) == 1;
	}
	
	/**
	 * 判断是否登录
	 * @param context
	 * @return
	 */
	public static boolean isLogin(Context context) {
		// The user counts as logged in only when both the stored account and the stored password
		// are non-null and non-empty. The context argument is not read.
		return SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT) != null && !"".equals(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_ACCOUNT))
				&& SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_PASSWORD) != null && !"".equals(SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_AIPIM_PASSWORD));
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(Context context, float dpValue) {  
	    final float scale = context.getResources().getDisplayMetrics().density;  
	    // Adding 0.5 before the int cast rounds positive results to the nearest pixel. At density
	    // 2.0, 10.3dp gives 20.6 + 0.5 = 21.1, so the result is 21.
	    return (int) (dpValue * scale + 0.5f);  
	} 
	
	public static int sp2px(Context context, float spValue) {
	  
       // scaledDensity also includes the user's font-size setting, so text sizes follow that
       // setting, unlike dip2px.
       final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
	   return (int) (spValue * fontScale + 0.5f);
	}  
	
	/**
	 * 获取当前星期
	 * 
	 * @param context
	 * @return
	 */
    public static String getWeekOfDate(Context context) {
        String[] weekDays = context.getResources().getStringArray(R.array.d_week_data);
        Calendar cal = Calendar.getInstance();
        Date curDate = new Date(System.currentTimeMillis());
        cal.setTime(curDate);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so w runs from 0 to 6. The d_week_data array must
        // therefore list its days starting from Sunday.
        int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (w < 0) {
            w = 0;
        }
        // The index is saved so that getCurrentLanguageOfTime can show this weekday later without
        // recomputing it.
        BcrPreference.saveDSynctimeOfWeek(context, w);
        return weekDays[w];
    }
    
    /**
	 * 拼接列表中的所有字符串
	 */
	public static String getListData(List<String> strList) {
		String str = "";
		// Concatenates in list order. An empty list gives "", and a null element adds the text
		// "null".
		for(String s : strList) {
			str = str + s;
		}
		return str;
	}
	
	public static void setSystemStatusBar(Window window, Activity activity, View mainView){
		Log.e("SDK_INT", Build.VERSION.SDK_INT + "");
		// Below KitKat the bar is left untouched. Otherwise the status bar is first made
		// translucent so the content draws under it, then tinted. The view is padded by the system
		// insets, 2px less on top, so the content is not hidden behind the bars.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			setTranslucentStatus(true, window);
			SystemBarTintManager tintManager = new SystemBarTintManager(activity);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintDrawable(activity.getResources().getDrawable(R.drawable.bg_status_bar));
			SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
			mainView.setPadding(0, config.getPixelInsetTop(false) - 2, 0, config.getPixelInsetBottom());
		}
	}
	
    @TargetApi(19)
	private static void setTranslucentStatus(boolean on, Window window) {
		Window win = window;
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
            // The flag is set or cleared on the current attributes, and setAttributes is needed to
            // apply the change to the window.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
    
    /**     
 	* 将字符串转为时间戳     
 	* @param time  String Type  
 	* @return long
 	*/     
    public static long getTimeStringToLong(String time) {     
        long res = 0;
        // The string must match "yyyy-MM-dd HH:mm:ss" and is read in the default time zone. Text
        // that fails to parse returns 0, not an error.
        SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");     
        try {  
            java.util.Date date=sdf.parse(time);     
            res = date.getTime();
            Log.d("res",res + "");
        } catch (ParseException e) {  
            e.printStackTrace();  
        }
		return res;     
    }   
    
    /**
	 * 判断手机是否连接到可用的WiFi网络
	 * 
	 * @param context
	 * @return 当前可用网络为WiFi时返回 true
	 */
	public static boolean hasWifiNet(Context context) {
		 ConnectivityManager mConnectivityManager = (ConnectivityManager) context
	                .getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
	        // Requires an active network that is available and of type WIFI; a connection over
	        // mobile data returns false.
	        boolean hasWifiNet = mNetworkInfo != null && mNetworkInfo.isAvailable() && mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
	        Log.d("hasWifiNet",hasWifiNet + ""); 
	        return  hasWifiNet;
	}
	
	/**
	 * 判断手机是否连接到网络
	 * 
	 * @param context
	 * @return 只要手机连接有网络，无论什么网，都返回 true
	 */
	public static boolean hasAvailableNet(Context context) {
		 ConnectivityManager mConnectivityManager = (ConnectivityManager) context
	                .getSystemService(Context.CONNECTIVITY_SERVICE);
	        // Does the same check as isMobileConnected but uses the given context directly, and it
	        // does not test the manager for null.
	        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
	        boolean hasAvailableNet = mNetworkInfo != null && mNetworkInfo.isAvailable();
	        Log.d("hasAvailableNet",hasAvailableNet + ""); 
	        return  hasAvailableNet;
	}

	public static Bitmap scaleBitmap(String imagePath, int screenWidth, int screenHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first decode reads only the bounds, so the sample size can be chosen before any
		// pixels are loaded.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, opts);
		int bitmapWidth = opts.outWidth;
		int bitmapHeight = opts.outHeight;
		int sample = 1;
		// A 3000x2000 image has 6,000,000 pixels, which is over the max, so it is sampled by 4. A
		// 1600x1200 image has 1,920,000 pixels and is sampled by 2.
		if (bitmapWidth * bitmapHeight > IMAGE_SIZE_MAX) {
			sample = 4;
		} else if (bitmapWidth * bitmapHeight >= IMAGE_SIZE_MIN && bitmapWidth * bitmapHeight <= IMAGE_SIZE_MAX) {
			sample = 2;
		} else {
			sample = 1;
		}

		opts.inSampleSize = sample;//设置采样率
		opts.inJustDecodeBounds = false;
		Bitmap bmp = BitmapFactory.decodeFile(imagePath, opts);//获得图片
		// The scale fits the sampled width to screenWidth, and the same factor keeps the aspect
		// ratio; screenHeight is not used. A 750px-wide sample on a 1080px screen gets a scale of
		// 1.44.
		double scale = screenWidth * 1.0 / bmp.getWidth(); //按屏幕宽度计算缩放比例
		float x = (float) (bmp.getWidth() * scale);
		float y = (float) (bmp.getHeight() * scale);
		Matrix matrix = new Matrix();
		matrix.postScale((float)scale, (float)scale); //处理图片
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	}
	
	public static void saveLockPasswordToSD(Context context, UserLockPasswordInfo userLockPasswordInfo) {

		JSONObject jsonObj;
		try {
			// Saves the lock settings as JSON in the app's internal files folder, in a file named
			// after the user. The file is replaced on each call, and readLockPasswordFromSD reads
			// it back.
			jsonObj = new JSONObject();
			jsonObj.put("userName", userLockPasswordInfo.getUserName());
			jsonObj.put("lockType", userLockPasswordInfo.getLockType());
			jsonObj.put("lockPassword", userLockPasswordInfo.getLockPassword());
			// The write is skipped unless the external storage state is MEDIA_MOUNTED, even though
			// the file is stored in the internal files folder.
			if (Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				try {
					File file = new File(context.getApplicationContext()
							.getFilesDir().getAbsolutePath() + "/" + userLockPasswordInfo.getUserName() + ".txt");
					FileWriter writer = new FileWriter(file, false);
					writer.write(jsonObj.toString());
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	public static UserLockPasswordInfo readLockPasswordFromSD(Context context, String userName) {
		String res = "";
		UserLockPasswordInfo userLockPasswordInfo = null;
		try {
			// available() sizes the buffer to the whole local file, so one read loads all of it.
			// Any failure, such as a missing file, leaves res as "", and the method then returns
			// null.
			FileInputStream fin = new FileInputStream(context
					.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + userName + ".txt");
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!"".equals(res)) {
			try {
				// All three keys must be present; a missing key throws JSONException and the
				// method returns null.
				JSONObject jsonObj = new JSONObject(res);
				String user = jsonObj.getString("userName");
				String lockType = jsonObj.getString("lockType");
				String lockPassword = jsonObj.getString("lockPassword");
				userLockPasswordInfo = new UserLockPasswordInfo(user, lockType, lockPassword);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return userLockPasswordInfo;
	}
	
	/**
	 * Returns the path of a JPEG copy re-encoded under compress_images. It returns "" for a null
	 * document, a null path, a missing file or a failed decode.
	 */
	public static String getImagePath(Document bizcard) {
		String imagePath = "";
		if(bizcard == null) {
			return imagePath;
		}
		if(bizcard.imagePath != null) {
			/* 检查图像是否存在 */
			File  file = new File(bizcard.imagePath);
			if (file.exists()) {
				try {
					Bitmap  mBitmap = revitionImage(
							bizcard.imagePath);
					if (mBitmap != null) {
						saveMyBitmap(FileUtil.getFilenameByPath(bizcard.imagePath), mBitmap);
						// The copy's name is the source file name plus ".jpg", which matches the
						// name saveMyBitmap writes.
						imagePath = App.getBaseDir() + "/compress_images/" + FileUtil.getFilenameByPath(bizcard.imagePath)+".jpg";
						// The decoded bitmap is only needed to write the copy, so it is recycled
						// at once.
						mBitmap.recycle();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		}
		return imagePath;
	}
	
	/**
	 * Resolves the name under the images folder. Unlike the Document overload, a missing file or a
	 * failed decode returns that original path instead of "". Only a null or empty name gives "".
	 */
	public static String getImagePath(String imageName) {
		String imagePath;
		if(imageName != null && !"".equals(imageName)) {
			imagePath = App.getImagesDir()+"/"+imageName;
			/* 检查图像是否存在 */
			File  file = new File(imagePath);
			if (file.exists()) {
				try {
					Bitmap  mBitmap = revitionImage(
							imagePath);
					if (mBitmap != null) {
						saveMyBitmap(FileUtil.getFilenameByPath(imagePath), mBitmap);
						imagePath = App.getBaseDir() + "/compress_images/" + imageName+".jpg";
						mBitmap.recycle();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		} else {
			imagePath = "";
		}
		return imagePath;
	}
	
	private static void saveMyBitmap(String bitName, Bitmap mBitmap) {
		
		// The folder is created on first use, because FileOutputStream does not create parent
		// folders.
		File  f1 = new File(App.getBaseDir() + "/compress_images/");
		if(!f1.exists()) {
			f1.mkdirs();
		}
		File f = new File(App.getBaseDir() + "/compress_images/" + bitName + ".jpg");
		FileOutputStream fOut = null;
		try {
		// If the stream cannot be opened the bitmap is not written and the method returns without
		// telling the caller.
		fOut = new FileOutputStream(f);
		} catch (Exception e) {
		e.printStackTrace();
		return;
		}
		// Quality 100 keeps the most JPEG detail. The size is reduced only by the sampling done in
		// revitionImage.
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
		fOut.flush();
		} catch (IOException e) {
		e.printStackTrace();
		}
		try {
		fOut.close();
		} catch (IOException e) {
		e.printStackTrace();
		}

		}
	
	/**
	 * Copies a file into an export subfolder chosen by fileType (1 Image, 2 TXT, 3 PDF, 4 Word)
	 * and returns the target path. A missing source returns "".
	 */
	public static String exportFile(String srcFilePath, int fileType) {

		File file = new File(srcFilePath);
		String newFilePath = "";
		if (!file.exists()) {
			return newFilePath;
		} else {
			String fileName = srcFilePath.substring(srcFilePath
					.lastIndexOf("/") + 1);
			if (!new File(App.EXPORT_PATH).exists()) {
				new File(App.EXPORT_PATH).mkdir();
			}

			String newFileDir = "";
			if (fileType == 1) {
				newFileDir = App.EXPORT_PATH + "/Image";
			} else if (fileType == 2) {
				newFileDir = App.EXPORT_PATH + "/TXT";
			} else if (fileType == 3) {
				newFileDir = App.EXPORT_PATH + "/PDF";
			} else if (fileType == 4) {
				newFileDir = App.EXPORT_PATH + "/Word";
			}

			File newfile = new File(newFileDir);
			if (!newfile.exists()) {
				newfile.mkdir();
			}
			
			try {
				if (fileType == 1) {
					// Image exports get an extra ".jpg" suffix, and the other types keep the
					// source name.
					newFilePath = newFileDir + "/" + fileName + ".jpg";
				} else {
					newFilePath = newFileDir + "/" + fileName;
				}
				File out = new File(newFilePath);
				// An existing target is not overwritten, but its path is still returned as if it
				// had been copied.
				if (!out.exists()) {
					FileInputStream inFile = new FileInputStream(file);
					try {
						FileOutputStream outFile = new FileOutputStream(out);
						try {
							// The copy uses a 1KB buffer until read returns -1. The nested finally
							// blocks close the output stream before the input stream, even when an
							// error occurs.
							byte[] buffer = new byte[1024];
							int i = 0;

							while ((i = inFile.read(buffer)) != -1) {
								outFile.write(buffer, 0, i);
							}
						} finally {
							outFile.close();
						}
					} finally {
						inFile.close();
					}
				}
			} catch (IOException e) {
				Debug.e("", e);
			}
		}
		return newFilePath;
	}
	
	/**
	 * 按比例重新读取图片
	 * @param path
	 * @return
	 * @throws IOException
	 */
	private static Bitmap revitionImage(String path) throws IOException {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		// Images over one million pixels are decoded at half width and half height. For 1280x960 =
		// 1,228,800 pixels the result is 640x480.
		if (opts.outWidth * opts.outHeight > 1000000)
			opts.inSampleSize = 2;
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}
	
	/**
	 * 获得最后一次更新的时间和星期
	 * 
	 * @param context 
	 * @param dateStr
	 * @return
	 */
	public static String getCurrentLanguageOfTime(Context context, String dateStr) {
		// Keeps the text before the first space, the date part, and adds the weekday that
		// getWeekOfDate stored last. That weekday is not derived from dateStr, and a stored -1
		// gives "".
		String date = dateStr.split(" ")[0];
		String[] weekDays = context.getResources().getStringArray(R.array.d_week_data);
		int weekIndex = BcrPreference.getDSynctimeOfWeek(context);
		String currentLanguageOfTime;
		if (-1 == weekIndex) {
			currentLanguageOfTime = "";
		} else {
			int w = weekIndex;
			currentLanguageOfTime = date + " " + weekDays[w];
		}
		return currentLanguageOfTime;
	}
	
	
	/**
	 * 将图片缩小后压缩为JPEG字节数组
	 * @param imagePath
	 * @return
	 */
	public static byte[] getIconBytes(String imagePath) {
		byte[] bs = null;
		if(imagePath != null && !"".equals(imagePath)) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imagePath, options);
			// The larger of the two sample sizes is used, because a larger inSampleSize decodes a
			// smaller bitmap.
			int sizeH =  ImageUtil.computeSampleSize(options, 60, 4800);
			int sizeW = ImageUtil.computeSampleSize(options, 80, 4800);
			options.inSampleSize = sizeH > sizeW ? sizeH : sizeW;
			Log.i("bitmap",options.inSampleSize + "");
			Debug.println("options.inSampleSize = " + options.inSampleSize);
			options.inJustDecodeBounds = false;
			// The second decode loads the sampled pixels; it returns null if the file cannot be
			// decoded, and the method then returns null.
			Bitmap bitmapTemp = BitmapFactory.decodeFile(imagePath, options);
			Log.d("option","options.outWidth="+options.outWidth+" <--> options.outHeight="+options.outHeight);
			
			try {
				if (bitmapTemp != null) {
					try {
						ByteArrayOutputStream os = new ByteArrayOutputStream();
						bitmapTemp.compress(Bitmap.CompressFormat.JPEG, 100, os);
						os.close();
						bs = os.toByteArray();
	
						return bs;
					} catch (IOException e) {
						Debug.e("", e);
					}
				}
			} finally {
				// The finally block recycles the bitmap even after the early return, so the
				// returned bytes are the only thing the caller keeps.
				if (bitmapTemp != null) {
					bitmapTemp.recycle();
				}
			}

		}
		return bs;
	}
	
	public static Bitmap rotaingImageView(int angle , Bitmap bitmap) {  
		  //旋转图片 动作  
		  Matrix matrix = new Matrix();;  
		  // The angle is in degrees. createBitmap makes a new bitmap and leaves the source
		  // unchanged and not recycled, so the caller still owns it.
		  matrix.postRotate(angle);  
		  System.out.println("angle2=" + angle);  
		  // 创建新的图片  
		  return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);  
		 }
}
