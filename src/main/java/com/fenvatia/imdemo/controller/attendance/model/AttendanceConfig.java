/*
 * Holds an enterprise attendance configuration as plain fields with no checks. AttendanceManager
 * fills it from the getConfig reply and writes each field back as a tag of the same name when
 * adding or updating the config.
 */
package com.fenvatia.imdemo.controller.attendance.model;

/**
 * 企业的考勤配置：公司位置、有效范围（米）和上下班时间（"H:MM"）。
 */
public class AttendanceConfig {
	private double latitude;
	private double longitude;
	/**
	 * Parsed with Integer.valueOf in queryConfig, so the reply must hold a whole number here.
	 */
	private int range;
	private String onAttendTime;
	private String offAttendTime;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getRange() {
		return range;
	}

	public void setRange(int range) {
		this.range = range;
	}

	public String getOnAttendTime() {
		return onAttendTime;
	}

	public void setOnAttendTime(String onAttendTime) {
		this.onAttendTime = onAttendTime;
	}

	public String getOffAttendTime() {
		return offAttendTime;
	}

	public void setOffAttendTime(String offAttendTime) {
		this.offAttendTime = offAttendTime;
	}
}
