/*
 * Plain date-time value with a parser from "yyyy-MM-dd HH:mm" text and a formatter back to padded
 * text; fields are not range-checked.
 */
package com.fenvatia.imdemo.entity;

/**
 * 日期时间选择的结果。月份从 1 起算，时为 24 小时制。
 */
public class Time {
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;

	/**
	 * 解析 "yyyy-MM-dd HH:mm" 形式的文本
	 */
	public static Time changeStrToTime(String text) {
		// Needs exactly one space between date and time. Without a time part, dateAndTime[1]
		// throws ArrayIndexOutOfBoundsException; non-numeric parts throw NumberFormatException.
		// Unpadded values parse too, so "9:7" gives hour 9 and minute 7.
		String[] dateAndTime = text.trim().split(" ");
		String[] date = dateAndTime[0].split("-");
		String[] hm = dateAndTime[1].split(":");
		Time time = new Time();
		time.setYear(Integer.parseInt(date[0]));
		time.setMonth(Integer.parseInt(date[1]));
		time.setDay(Integer.parseInt(date[2]));
		time.setHour(Integer.parseInt(hm[0]));
		time.setMinute(Integer.parseInt(hm[1]));
		return time;
	}

	/**
	 * "yyyy-MM-dd HH:mm" 形式，各段补零，如 2015-03-05 09:07
	 */
	public String getTimeString() {
		// Pads on output, so a time parsed from "9:7" is written back as "09:07", and the year
		// always has four digits.
		return String.format("%04d-%02d-%02d %02d:%02d", year, month, day, hour, minute);
	}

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

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}
}
