/*
 * Plain mutable holder for eight string fields, each with a getter and setter that store and
 * return the value unchanged.
 */
package com.fenvatia.imdemo.controller.approve.model;

public class EntertainLinesApplication {
	/**
	 * All fields start null, and nothing here parses, trims or checks them, so any conversion or
	 * validation belongs to the code that reads them.
	 */
	private String sd;
	private String snum;
	private String accompanynum;
	private String guestfrom;
	private String guestinfo;
	private String sreason;
	private String samount;
	private String sstandard;

	public String getSd() {
		return sd;
	}

	public void setSd(String sd) {
		this.sd = sd;
	}

	public String getSnum() {
		return snum;
	}

	public void setSnum(String snum) {
		this.snum = snum;
	}

	public String getSstandard() {
		return sstandard;
	}

	public void setSstandard(String sstandard) {
		this.sstandard = sstandard;
	}

	public String getAccompanynum() {
		return accompanynum;
	}

	public void setAccompanynum(String accompanynum) {
		this.accompanynum = accompanynum;
	}

	public String getGuestfrom() {
		return guestfrom;
	}

	public void setGuestfrom(String guestfrom) {
		this.guestfrom = guestfrom;
	}

	public String getGuestinfo() {
		return guestinfo;
	}

	public void setGuestinfo(String guestinfo) {
		this.guestinfo = guestinfo;
	}

	public String getSreason() {
		return sreason;
	}

	public void setSreason(String sreason) {
		this.sreason = sreason;
	}

	public String getSamount() {
		return samount;
	}

	public void setSamount(String samount) {
		this.samount = samount;
	}




}
