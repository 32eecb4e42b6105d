package com.fenvatia.entcc.xinge;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarUtil {
	/**
	 * 把Calendar拼成"年-月-日 时:分:秒"文本（结果未使用）
	 * 
	 * @return void
	 */
	public static void printCalendar(Calendar curCalendar) {
		StringBuilder builder=new StringBuilder();
		builder.append(curCalendar.get(Calendar.YEAR)).append("-");
		builder.append(curCalendar.get(Calendar.MONTH)+1).append("-");
		builder.append(curCalendar.get(Calendar.DAY_OF_MONTH)).append(" ");
		builder.append(curCalendar.get(Calendar.HOUR_OF_DAY)).append(":");
		builder.append(curCalendar.get(Calendar.MINUTE)).append(":");
		builder.append(curCalendar.get(Calendar.SECOND));
	}
	/**
	 * 日期时间是否在本周内
	 * @param date
	 * @return
	 */
	public static boolean isThisWeek(Date date) {
		// The week runs from Calendar.SUNDAY 00:00:00 to Calendar.SATURDAY
		// 23:59:59. Both bounds are excluded, because after/before are strict.
		Calendar c = Calendar.getInstance();
		Calendar thisWeek_FD = Calendar.getInstance();
		Calendar thisWeek_LD = Calendar.getInstance();
		// Java实例化日历的时候并没有进行初始化数据，要注意
		thisWeek_FD.clear();
		thisWeek_LD.clear();
		// The week starts on Sunday whatever the locale says.
		c.setFirstDayOfWeek(Calendar.SUNDAY);
		thisWeek_FD.setFirstDayOfWeek(Calendar.SUNDAY);
		thisWeek_LD.setFirstDayOfWeek(Calendar.SUNDAY);
		// The year the current week belongs to: late December can already be week 1 of the next
		// year, and early January can still be the last week of the previous one.
		int weekYear = c.get(Calendar.YEAR);
		if (c.get(Calendar.WEEK_OF_YEAR) == 1 && c.get(Calendar.MONTH) == Calendar.DECEMBER) {
			weekYear++;
		} else if (c.get(Calendar.WEEK_OF_YEAR) > 50 && c.get(Calendar.MONTH) == Calendar.JANUARY) {
			weekYear--;
		}
		// 设定当前周的第一天
		// 年份
		thisWeek_FD.set(Calendar.YEAR, weekYear);
		// 设定周次
		thisWeek_FD.set(Calendar.WEEK_OF_YEAR, c.get(Calendar.WEEK_OF_YEAR));
		thisWeek_FD.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		// 重新设定时分秒，该设定非常重要
		thisWeek_FD.set(Calendar.HOUR_OF_DAY, 0);
		thisWeek_FD.set(Calendar.MINUTE, 0);
		thisWeek_FD.set(Calendar.SECOND, 0);
		printCalendar(thisWeek_FD);
		// 设定当前周的最后一天
		thisWeek_LD.set(Calendar.YEAR, weekYear);
		thisWeek_LD.set(Calendar.WEEK_OF_YEAR, c.get(Calendar.WEEK_OF_YEAR));
		thisWeek_LD.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
		// 重新设定时分秒，该设定非常重要
		thisWeek_LD.set(Calendar.HOUR_OF_DAY, 23);
		thisWeek_LD.set(Calendar.MINUTE, 59);
		thisWeek_LD.set(Calendar.SECOND, 59);
		printCalendar(thisWeek_LD);
		c.setTime(date);
		// A time within the last second of Saturday, after 23:59:59.000, falls outside the range.
		return c.after(thisWeek_FD) && c.before(thisWeek_LD);
	}
	/**
	 * 日期时间是否在昨天内
	 * @param date
	 * @return
	 */
	public static boolean isYesterday(Date date) {
		// The range is from yesterday 00:00:00 (held in yesterday_FD) to today 00:00:00, both
		// exclusive. These calendars are not cleared, so both bounds keep the current millisecond.
		Calendar c = Calendar.getInstance();
		Calendar today_FD = Calendar.getInstance();
		Calendar yesterday_FD = Calendar.getInstance();
		today_FD.set(Calendar.YEAR, c.get(Calendar.YEAR));
		today_FD.set(Calendar.MONTH, c.get(Calendar.MONTH));
		today_FD.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH));
		// 重新设定时分秒，该设定非常重要
		today_FD.set(Calendar.HOUR_OF_DAY, 0);
		today_FD.set(Calendar.MINUTE, 0);
		today_FD.set(Calendar.SECOND, 0);
		
		yesterday_FD.set(Calendar.YEAR, c.get(Calendar.YEAR));
		yesterday_FD.set(Calendar.MONTH, c.get(Calendar.MONTH));
		// On the 1st of a month, day 0 rolls back to the previous month's last day, because
		// Calendar is lenient by default.
		yesterday_FD.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH)-1);
		// 重新设定时分秒，该设定非常重要
		yesterday_FD.set(Calendar.HOUR_OF_DAY, 0);
		yesterday_FD.set(Calendar.MINUTE, 0);
		yesterday_FD.set(Calendar.SECOND, 0);
		c.setTime(date);
		return c.after(yesterday_FD) && c.before(today_FD);
	}
	/**
	 * 日期时间是否在当天内
	 * @param date
	 * @return
	 */
	public static boolean isToday(Date date) {
		// The range is from today 00:00:00 to tomorrow 00:00:00, both exclusive. The current
		// millisecond stays in both bounds.
		Calendar c = Calendar.getInstance();
		Calendar today_FD = Calendar.getInstance();
		Calendar today_LD = Calendar.getInstance();
		today_FD.set(Calendar.YEAR, c.get(Calendar.YEAR));
		today_FD.set(Calendar.MONTH, c.get(Calendar.MONTH));
		today_FD.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH));
		// 重新设定时分秒，该设定非常重要
		today_FD.set(Calendar.HOUR_OF_DAY, 0);
		today_FD.set(Calendar.MINUTE, 0);
		today_FD.set(Calendar.SECOND, 0);
		
		today_LD.set(Calendar.YEAR, c.get(Calendar.YEAR));
		today_LD.set(Calendar.MONTH, c.get(Calendar.MONTH));
		// On the last day of a month, the day rolls over into the next month through lenient
		// Calendar handling.
		today_LD.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH)+1);
		// 重新设定时分秒，该设定非常重要
		today_LD.set(Calendar.HOUR_OF_DAY, 0);
		today_LD.set(Calendar.MINUTE, 0);
		today_LD.set(Calendar.SECOND, 0);
		c.setTime(date);
		return c.after(today_FD) && c.before(today_LD);
	}
	/**
	 * Returns null for null, empty or unparsable text. parse(String) may stop before the end, so
	 * trailing text after a match is ignored.
	 */
	public static Date parseDate(String dateString, String pattern) {
		Date date = null;
		if(dateString!=null && !dateString.equals("")){
			SimpleDateFormat sf = new SimpleDateFormat(pattern);
			try {
				date = sf.parse(dateString);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return date;
	}
}
