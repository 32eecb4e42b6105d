/*
 * Holds one missed-punch record as four strings with plain accessors; no date or time parsing
 * happens here.
 */
package com.fenvatia.imdemo.controller.approve.model;

/**
 * 漏打卡记录：日期 "yyyy-MM-dd"、时间 "HH:mm"、上班或下班、证明人姓名
 */
public class ForgetPunchTheClock {
	private String date;
	private String time;
	/**
	 * Free text rather than an enum, so any value passes through unchecked.
	 */
	private String workType;
	/**
	 * Holds a name, not a userid, so it cannot be used on its own to find the member.
	 */
	private String certifier;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getWorkType() {
		return workType;
	}

	public void setWorkType(String workType) {
		this.workType = workType;
	}

	public String getCertifier() {
		return certifier;
	}

	public void setCertifier(String certifier) {
		this.certifier = certifier;
	}
}
