/*
 * Date helpers: a localized year-month-day text for today, day stepping from a page number, the
 * length of the current month, and string-to-Date parsing.
 */
package com.fenvatia.imdemo.util;

import android.content.Context;

import com.fenvatia.entcc.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
	/**
	 * 获取当前时间
	 * 
	 * @param context
	 * @return
	 */
	public static String getCurrentTimeText(Context context) {
		Calendar cl = Calendar.getInstance(Locale.CHINA);
		// Calendar.MONTH is zero-based, hence the +1, so January prints as 1.
		return "" + cl.get(Calendar.YEAR) + context.getString(R.string.schedule_year) + (cl.get(Calendar.MONTH) + 1) + context.getString(R.string.schedule_month) + cl.get(Calendar.DAY_OF_MONTH) + context.getString(R.string.schedule_day);
	}

	/**
	 * 根据当前页码获取当前日期
	 * 
	 * @return
	 */
	public static Calendar getSelectedDayOfMonth(int mPageNumber, Calendar calendar) {
		// Page 500 is the given day; page 503 moves the passed calendar forward three days and
		// page 497 moves it back three. The caller's Calendar is changed in place and returned.
		if (mPageNumber > 500) {
			for (int i = 0; i < mPageNumber - 500; i++) {
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
		} else if (mPageNumber < 500) {
			for (int i = 0; i < 500 - mPageNumber; i++) {
				calendar.add(Calendar.DAY_OF_MONTH, -1);
			}
		}
		return calendar;
	}

	/**
	 * 根据当前时间获取当前月的天数
	 * 
	 * @return
	 */
	public static int getCurrentMonthLastDay() {
		// 当前月
		Calendar cal = Calendar.getInstance(Locale.CHINA);
		// getActualMaximum gives the real length of the month, e.g. 29 for February in a leap
		// year.
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 把字符串时间(例如：2012-03-01 10:00)转换成标准时间
	 * 
	 * @param time
	 *            字符串形式的时间
	 * @param pattern
	 *            字符串形式时间的格式(例如：2012-03-01 10:00的格式为"yyyy-MM-dd HH:mm")
	 * @return 标准时间
	 */

	public static Date parseDate(String time, String pattern) {
		Date date = null;
		// Null or empty input returns null without parsing. Unparseable text also returns null
		// after the stack trace is printed.
		if (time != null && !time.equals("")) {
			SimpleDateFormat simpleFormat = new SimpleDateFormat(pattern);
			try {
				date = simpleFormat.parse(time);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return date;
	}

}
