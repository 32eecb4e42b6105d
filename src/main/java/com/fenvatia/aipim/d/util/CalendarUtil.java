/*
 * Answers whether a Date falls in the current week, yesterday or today, and parses date strings
 * with a given pattern. Each check builds boundary Calendars from the current time in the default
 * time zone and locale, then tests the date strictly between them. No state is kept between calls,
 * so results depend on when a call runs. isThisWeek also prints its two bounds to standard output
 * through printCalendar.
 */
package com.fenvatia.aipim.d.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarUtil
{

	/**
	 * Month is shifted by one because Calendar.MONTH counts from 0, and no field is zero-padded,
	 * so March at 09:05:07 prints as month 3 and time 9:5:7.
	 */
	public static void printCalendar(Calendar current)
	{
		int year = current.get(Calendar.YEAR);
		int month = current.get(Calendar.MONTH) + 1;
		int day = current.get(Calendar.DAY_OF_MONTH);
		int hour = current.get(Calendar.HOUR_OF_DAY);
		int minute = current.get(Calendar.MINUTE);
		int second = current.get(Calendar.SECOND);
		System.out.println(year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second);
	}

	/**
	 * 判断所给的日期是否是当前星期<br>
	 * !!!注意:在该方法中，规定当前星期的起始时间为星期日的0:00:00这一时间点，结束时间为星期六的23:59:59.
	 * 
	 * @param date
	 * @return
	 */
	public static boolean isThisWeek(final Date date)
	{
		Calendar current = Calendar.getInstance();
		// Sunday must be set as first day before WEEK_OF_YEAR is read, so the week number matches
		// the Sunday-to-Saturday bounds built below.
		current.setFirstDayOfWeek(Calendar.SUNDAY);
		int weekYear = current.get(Calendar.YEAR);
		int week = current.get(Calendar.WEEK_OF_YEAR);
		// Late December days counted as week 1 belong to the next year, and January days counted
		// as week 51 or later belong to the previous year, so weekYear is moved to match.
		if (week == 1 && current.get(Calendar.MONTH) == Calendar.DECEMBER)
		{
			weekYear++;
		}
		else if (week > 50 && current.get(Calendar.MONTH) == Calendar.JANUARY)
		{
			weekYear--;
		}

		Calendar firsDay = Calendar.getInstance();

		Calendar lastDay = Calendar.getInstance();
		// clear() zeroes every field, milliseconds included, so the bounds carry nothing from
		// getInstance().
		firsDay.clear();
		lastDay.clear();
		firsDay.setFirstDayOfWeek(Calendar.SUNDAY);
		lastDay.setFirstDayOfWeek(Calendar.SUNDAY);
		firsDay.set(Calendar.YEAR, weekYear);
		firsDay.set(Calendar.WEEK_OF_YEAR, week);
		firsDay.set(Calendar.DAY_OF_WEEK, 1);
		
		firsDay.set(Calendar.HOUR_OF_DAY, 0);
		firsDay.set(Calendar.MINUTE, 0);
		firsDay.set(Calendar.SECOND, 0);
		printCalendar(firsDay);

		lastDay.set(Calendar.YEAR, weekYear);
		lastDay.set(Calendar.WEEK_OF_YEAR, week);
		lastDay.set(Calendar.DAY_OF_WEEK, 7);
		lastDay.set(Calendar.HOUR_OF_DAY, 23);
		lastDay.set(Calendar.MINUTE, 59);
		lastDay.set(Calendar.SECOND, 59);
		printCalendar(lastDay);
		current.setTime(date);
		// Both comparisons are strict, so a date exactly on Sunday 0:00:00.000 or Saturday
		// 23:59:59.000 returns false.
		if (current.after(firsDay) && current.before(lastDay))
		{
			return true;
		}
		else
		{
			return false;
		}

	}

	/**
	 * 判断所给的日期是否是昨天 <br>
	 * 昨天是指昨天的0:00:00到今天的0:00:00之间.
	 * 
	 * @param date
	 * @return
	 */
	public static boolean isYesterday(final Date date)
	{
		Calendar current = Calendar.getInstance();

		Calendar today = Calendar.getInstance();
		Calendar yesterday = Calendar.getInstance();

		today.set(Calendar.YEAR, current.get(Calendar.YEAR));
		today.set(Calendar.MONTH, current.get(Calendar.MONTH));
		today.set(Calendar.DAY_OF_MONTH, current.get(Calendar.DAY_OF_MONTH));
		// Calendar.HOUR为12小时制，Calendar.HOUR_OF_DAY为24小时制
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);

		yesterday.set(Calendar.YEAR, current.get(Calendar.YEAR));
		yesterday.set(Calendar.MONTH, current.get(Calendar.MONTH));
		// On the first of a month this sets day 0, which the default lenient Calendar rolls back
		// to the last day of the previous month.
		yesterday.set(Calendar.DAY_OF_MONTH, current.get(Calendar.DAY_OF_MONTH) - 1);
		yesterday.set(Calendar.HOUR_OF_DAY, 0);
		yesterday.set(Calendar.MINUTE, 0);
		yesterday.set(Calendar.SECOND, 0);

		current.setTime(date);
		// MILLISECOND is never set, so both bounds keep the current millisecond; with strict
		// comparisons a date exactly at midnight falls outside.
		if (current.after(yesterday) && current.before(today))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * 判断所给的日期是否是今天 <br>
	 * 今天是指今天的0:00:00到明天的0:00:00之间.
	 * 
	 * @param date
	 * @return
	 */
	public static boolean isToday(final Date date)
	{
		Calendar current = Calendar.getInstance();

		Calendar today = Calendar.getInstance();
		Calendar tomorrow = Calendar.getInstance();

		today.set(Calendar.YEAR, current.get(Calendar.YEAR));
		today.set(Calendar.MONTH, current.get(Calendar.MONTH));
		today.set(Calendar.DAY_OF_MONTH, current.get(Calendar.DAY_OF_MONTH));
		// Calendar.HOUR为12小时制(0~11)，Calendar.HOUR_OF_DAY为24小时制(0~23)
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);

		tomorrow.set(Calendar.YEAR, current.get(Calendar.YEAR));
		tomorrow.set(Calendar.MONTH, current.get(Calendar.MONTH));
		// Past the month's length the lenient Calendar rolls forward, so day 31 of April becomes 1
		// May.
		tomorrow.set(Calendar.DAY_OF_MONTH, current.get(Calendar.DAY_OF_MONTH) + 1);
		tomorrow.set(Calendar.HOUR_OF_DAY, 0);
		tomorrow.set(Calendar.MINUTE, 0);
		tomorrow.set(Calendar.SECOND, 0);

		current.setTime(date);
		if (current.after(today) && current.before(tomorrow))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * 按所给格式解析日期字符串，为空或解析失败时返回null.
	 * 
	 * @param dateStr
	 * @param datePattern
	 * @return
	 */
	public static Date parseDate(final String dateStr, final String datePattern)
	{
		Date date = null;
		// Null or empty input returns null without building a formatter; an unparsable string
		// prints its stack trace and also returns null.
		if (dateStr != null && !dateStr.equals(""))
		{
			SimpleDateFormat sf = new SimpleDateFormat(datePattern);
			try
			{
				date = sf.parse(dateStr);
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
		}
		return date;
	}
	
	
}
