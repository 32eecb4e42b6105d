/*
 * Builds lists of CalendarBean cells for month and week grids using the default
 * java.util.Calendar. Every cell comes from toBean, which marks whether the day is in the
 * reference month and whether it is today. The lazily created singleton holds no state.
 */
package com.fenvatia.imdemo.ui.schedule.day;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 生成月视图、周视图的日期格子。一周从星期日排到星期六。
 */
public class CalendarUtils {
	private static CalendarUtils instance;

	private CalendarUtils() {
	}

	public static CalendarUtils getInstance() {
		if (instance == null) {
			instance = new CalendarUtils();
		}
		return instance;
	}

	/**
	 * cal 所在月份的格子：从 1 日所在周的星期日排到最后一天所在周的星期六，共 4 到 6 整周。cal 不被改动。
	 */
	public List<CalendarBean> getDaysOfMonth(Calendar cal) {
		Calendar day = Calendar.getInstance();
		day.clear();
		day.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1);
		// Steps back to the Sunday on or before the 1st; if the 1st is a Wednesday (4), this adds
		// 1 - 4 = -3 days.
		day.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - day.get(Calendar.DAY_OF_WEEK));
		Calendar last = Calendar.getInstance();
		last.clear();
		last.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		// Steps forward to the Saturday on or after the last day; a Thursday (5) adds 7 - 5 = 2
		// days.
		last.add(Calendar.DAY_OF_MONTH, Calendar.SATURDAY - last.get(Calendar.DAY_OF_WEEK));
		List<CalendarBean> list = new ArrayList<CalendarBean>();
		// The loop includes both bounds, which fall on Sunday and Saturday, so the list length is
		// a multiple of seven.
		while (!day.after(last)) {
			list.add(toBean(day, cal.get(Calendar.MONTH)));
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		return list;
	}

	/**
	 * cal 所在年份第 weekOfYear 周的 7 天，星期日到星期六；不属于 cal 所在月份的日子 isCurrentMonth 为 false。
	 */
	public List<CalendarBean> getDaysOfWeek(Calendar cal, int weekOfYear) {
		Calendar day = Calendar.getInstance();
		day.clear();
		day.set(Calendar.YEAR, cal.get(Calendar.YEAR));
		// The week number is resolved with the default Calendar's locale week rules, so which
		// dates make up week N follows those rules.
		day.set(Calendar.WEEK_OF_YEAR, weekOfYear);
		day.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		// 触发计算，之后按天递增
		day.getTimeInMillis();
		List<CalendarBean> list = new ArrayList<CalendarBean>();
		for (int i = 0; i < 7; i++) {
			// Days are compared with cal's month, so days that spill into an adjacent month get
			// isCurrentMonth false.
			list.add(toBean(day, cal.get(Calendar.MONTH)));
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		return list;
	}

	/**
	 * 格子视图的 tag，"年-月-日"，月和日不补零
	 */
	public String getViewTag(CalendarBean bean) {
		return bean.year + "-" + bean.month_of_year + "-" + bean.day_of_month;
	}

	private CalendarBean toBean(Calendar day, int month) {
		Calendar today = Calendar.getInstance();
		CalendarBean bean = new CalendarBean();
		bean.year = day.get(Calendar.YEAR);
		bean.month_of_year = day.get(Calendar.MONTH) + 1;
		bean.day_of_month = day.get(Calendar.DAY_OF_MONTH);
		// Compares the zero-based month only, not the year.
		bean.isCurrentMonth = day.get(Calendar.MONTH) == month;
		// Matches today by year and day of year, ignoring the time of day.
		bean.isToday = day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
				&& day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
		return bean;
	}
}
