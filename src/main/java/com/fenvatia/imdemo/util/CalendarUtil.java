/*
 * Maps a date string to its localized weekday name, using two SimpleDateFormat objects built on
 * each call.
 */
package com.fenvatia.imdemo.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CalendarUtil {

	/**
	 * 日期文本（以 "yyyy-MM-dd" 开头，其后的时间部分不看）所在的星期名，按系统语言给出，
	 * 如 "星期一"、"Monday"；无法解析时为 ""。
	 */
	public static String getWeekday(String dateText) {
		try {
			// DateFormat.parse reads from the start and ignores trailing text, so a time after the
			// date is harmless.
			Date date = new SimpleDateFormat("yyyy-MM-dd").parse(dateText);
			return new SimpleDateFormat("EEEE").format(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 同 getWeekday
	 */
	public String getWeek(String dateText) {
		return getWeekday(dateText);
	}
}
