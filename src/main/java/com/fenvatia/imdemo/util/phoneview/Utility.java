/*
 * Static helpers shared across screens. They check whether text views, editables, lists, arrays
 * and general objects count as empty, set the alpha of compound drawables, test the rough shape of
 * an e-mail string, read a device id with a fallback, and turn a millisecond timestamp into a
 * relative or calendar label for display. Apart from the public date formats and the UTF-8 charset
 * there is no shared state, and each call stands alone. Both time formatters read the clock and
 * the default time zone (through Calendar) at call time, so the same timestamp can give different
 * labels later or on another device.
 */
package com.fenvatia.imdemo.util.phoneview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.widget.TextView;

import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Utility {
    public final static Charset UTF_8 = Charset.forName("UTF-8");
    
    /**
     * Public, shared, mutable format objects; ymdhm1 and ymdhm3 carry the same pattern.
     */
    public static SimpleDateFormat ymdhm = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    public static SimpleDateFormat ymdhm1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public static SimpleDateFormat ymdhm2 = new SimpleDateFormat("yyyy-MM-dd-HH-mm");
    public static SimpleDateFormat ymdhm3 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    public static SimpleDateFormat savePhotoName = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/** Returns true if the text view's text is neither null nor blank. */
	public static boolean requiredFieldValid(TextView textView) {
		// Trims before measuring, so text made only of spaces fails here. The Editable overload
		// below does not trim.
		return textView.getText() != null && 0 < textView.getText().toString().trim().length();
	}
	
	/** Returns true if the text is neither null nor empty. */
	public static boolean requiredFieldValid(Editable text) {
		// No trim here: an Editable holding only spaces passes.
		return text != null && 0 < text.length();
	}

	/** Helper function for setting the opacity of our compound (drawLeft, etc.) drawables. */
	public static void setCompoundDrawablesAlpha(TextView textView, int alpha) {
		// The array has four slots (left, top, right, bottom). Slots with no drawable are null and
		// are skipped below.
		Drawable[] drawables = textView.getCompoundDrawables();

		for (Drawable drawable : drawables) {
			if (drawable != null) {
				drawable.setAlpha(alpha);
			}
		}
	}

	/**
	 * Decides by trying casts in turn. A String is empty when blank after trimming. A List is
	 * empty when its size is zero. A TextView is checked by passing its text back through the
	 * String case. Null is empty, and any other object counts as not empty. For example, " " gives
	 * true, an empty list gives true and an Integer gives false.
	 */
	public static boolean isEmpty(Object str) {
		boolean result = true;
		if (str != null) {
			try {
				String tmp = (String) str;
				if (!"".equals(tmp.trim())) {
					result = false;
				}
			} catch (ClassCastException a) {
				try {
					List<?> lis = (List<?>) str;
					if (lis.size() > 0) {
						result = false;
					}
				} catch (ClassCastException b) {
					try {
						TextView tv = (TextView) str;
						if (!isEmpty(tv.getText().toString())) {
							result = false;
						}
					} catch (ClassCastException c) {
						// any other non-null object counts as not empty
						result = false;
					}
				}
			}
		}
		return result;
	}

    public static boolean isEmpty(List<?> list) {
        boolean result = true;
        // A null list and a list of size zero are both empty.
        if (list == null || list.size() <= 0) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    
   /**
    * 获取时间，格式化输出
    * @param time
    * @return
    */
    public static String getSessionListTimeFormat(long time) {
        // Within the past hour the label counts whole elapsed minutes. For example, now 10:05
        // and target 09:50 gives 15, so "15分钟前". Under a minute gives 0,
        // shown as "30秒前".
        long nowTime = System.currentTimeMillis();
        Date d1=new Date(nowTime);
        Date d2 = new Date(time);
        Calendar ca_now = Calendar.getInstance();
        Calendar ca_target = Calendar.getInstance();
        DecimalFormat df = new DecimalFormat("00");  
        ca_now.setTime(d1);
        ca_target.setTime(d2);
        
        String s = "";
        //一小时内 显示 多少分钟前
        if (time <= nowTime && nowTime - time < 3600000) {
            int m = (int) ((nowTime - time) / 60000);
            switch (m) {
            case 0:
                s = "30秒前";
                break;
            default:
                s = Math.abs(m) + "分钟前";
                break;
            }
        }else {
            int day = 0;
            int year = ca_target.get(Calendar.YEAR);
            int month = ca_target.get(Calendar.MONTH);
            int date = ca_target.get(Calendar.DAY_OF_MONTH);
            String str = String.valueOf(year);
            // This is the default label for future times and other years. It shows the year
            // without its first two digits, then month and day padded to two digits.
            // Calendar.MONTH is zero-based, so month index 2 prints as 03.
            s =  str.substring(2) + "年" + df.format((month+1)) + "月" + df.format(date) + "日";
            try {
                if (System.currentTimeMillis() > time) {
                    if(ca_now.get(Calendar.YEAR) == year) {
                        if(ca_now.get(Calendar.YEAR) == year && ca_now.get(Calendar.MONTH) == ca_target.get(Calendar.MONTH)) {
                            // day stays 0 when the months differ, which is why the test below
                            // checks the month again.
                            day = ca_now.get(Calendar.DAY_OF_MONTH) - date;
                        }
                        // Same month and a gap of 0 or 1 days gives a 今天/昨天 label with HH:mm. Any
                        // other date in the current year shows month and day only. For example,
                        // now on the 10th and target on the 9th gives day 1, so the label is 昨天
                        // plus the target's hour and minute.
                        if(ca_now.get(Calendar.MONTH) == month && day <= 1) {
                            switch (day) {
                            case 0:
                                s = "今天 " + df.format(ca_target.get(Calendar.HOUR_OF_DAY))+ ":" + df.format(ca_target.get(Calendar.MINUTE));
                                break;
                            case 1:
                                s = "昨天 " + df.format(ca_target.get(Calendar.HOUR_OF_DAY))+ ":" + df.format(ca_target.get(Calendar.MINUTE));
                                break;
                            }
                        }else {
                            s = df.format((month+1))+"月"+df.format(date)+"日";
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return s;
    }
    
   /**
    * 获取时间，格式化输出
    * @param time
    * @return
    */
    public static String getChatTimeFormat(long time) {
        // Uses the same one-hour rule as getSessionListTimeFormat. For older times, though, the
        // label keeps the full four-digit year and adds HH:mm, and only today or yesterday in the
        // current month and year are shortened.
        long nowTime = System.currentTimeMillis();
        Date d1=new Date(nowTime);
        Date d2 = new Date(time);
        Calendar ca_now = Calendar.getInstance();
        Calendar ca_target = Calendar.getInstance();
        DecimalFormat df = new DecimalFormat("00");  
        ca_now.setTime(d1);
        ca_target.setTime(d2);
        
        String s = "";
        //一小时内 显示 多少分钟前
        if (time <= nowTime && nowTime - time < 3600000) {
            int m = (int) ((nowTime - time) / 60000);
            switch (m) {
            case 0:
                s = "30秒前";
                break;
            default:
                s = Math.abs(m) + "分钟前";
                break;
            }
        }else {
            
            
            int year = ca_target.get(Calendar.YEAR);
            int month = ca_target.get(Calendar.MONTH);
            int date = ca_target.get(Calendar.DAY_OF_MONTH);
            s =  year + "年" + df.format((month+1)) + "月" + df.format(date) + "日" + df.format(ca_target.get(Calendar.HOUR_OF_DAY))+ ":" + df.format(ca_target.get(Calendar.MINUTE));
            
            try {
                if (nowTime > time) {
                    if(ca_now.get(Calendar.YEAR) == year) {
                        if(ca_now.get(Calendar.YEAR) == year && ca_now.get(Calendar.MONTH) == ca_target.get(Calendar.MONTH)) {
                            // Any gap other than 0 or 1 leaves the full label, since the switch
                            // has no default.
                            int day = ca_now.get(Calendar.DAY_OF_MONTH) - date;
                            switch (day) {
                            case 0:
                                s = "今天 " + df.format(ca_target.get(Calendar.HOUR_OF_DAY))+ ":" + df.format(ca_target.get(Calendar.MINUTE));
                                break;
                            case 1:
                                s = "昨天 " + df.format(ca_target.get(Calendar.HOUR_OF_DAY))+ ":" + df.format(ca_target.get(Calendar.MINUTE));
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return s;
    }
    
    public static boolean isEmpty(long[] member) {
        boolean result = true;
        
        // Only the first element is read: an array whose first value is 0 counts as empty,
        // whatever the later values are.
        if (member == null || member.length == 0 || member[0] == 0) {
            result = true;
        }else {
            result = false;
        }
        return result;
    }

    /**
     * Checks shape only. There must be exactly one @, not at position 0. At least one character
     * must sit between the @ and the next dot. The last dot must not be the final character.
     * Example: in a seven-character string with @ at index 2 and one dot at index 4, iat is 2,
     * idot is 4 and ilastdot is 4, so 2 > 0, 3 < 4, 4 <= 4 and 4 < 6 all hold and the string
     * passes.
     */
    public static boolean isValidAddress(String address) {
        int slen = address.length();
        int iat = address.indexOf('@');
        int ilat = address.lastIndexOf('@');
        int idot = address.indexOf('.', ilat + 1);
        int ilastdot = address.lastIndexOf('.');
        return iat > 0 && iat == ilat && ilat + 1 < idot && idot <= ilastdot
                && ilastdot < slen - 1;
    }

    /**
     * 获取手机IMEI设备号
     * 
     * @param context
     * @return
     */
    public static String getPhoneIMEICode(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // A null or blank id, judged by isEmpty(Object), is replaced by the Android ID.
        String result = tm.getDeviceId();
        if (isEmpty(result)) {
            result = getAndroidId(context);
        }
        return result;
    }

    public static String getAndroidId(Context context) {
        return Settings.System.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

}
