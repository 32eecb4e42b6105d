/*
 * Serializable holder for one day passed between schedule views.
 */
package com.fenvatia.imdemo.entity;

import java.io.Serializable;

/**
 * 日程视图间传递的某一天，月份从 1 起算
 */
public class DayBean implements Serializable {
	/**
	 * A fixed serialVersionUID keeps stored or passed instances readable after the class is
	 * recompiled with changes.
	 */
	private static final long serialVersionUID = 1L;

	private int year;
	/**
	 * The month is 1-based, so subtract 1 before using it as Calendar.MONTH.
	 */
	private int month;
	private int dayOfMonth;

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDayOfMonth() {
		return dayOfMonth;
	}

	public void setDayOfMonth(int dayOfMonth) {
		this.dayOfMonth = dayOfMonth;
	}
}
