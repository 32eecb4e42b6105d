/*
 * Holder for one calendar cell; CalendarUtils fills every field except hasSchedule.
 */
package com.fenvatia.imdemo.ui.schedule.day;

/**
 * 日历格子里的一天。month_of_year 从 1 计。
 */
public class CalendarBean {
	public int year;
	public int month_of_year;
	public int day_of_month;
	/** 是否属于所显示的月份（前后补齐的格子为 false） */
	public boolean isCurrentMonth;
	public boolean isToday;
	/** 当天是否有日程，由显示日程的界面填写 */
	public boolean hasSchedule;
}
