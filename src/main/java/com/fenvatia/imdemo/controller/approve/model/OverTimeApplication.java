/*
 * Carries overtime request data, and the start and end setters normalise their strings through
 * TimeCounter into "yyyy-MM-dd HH:mm".
 */
package com.fenvatia.imdemo.controller.approve.model;

import java.util.Date;

public class OverTimeApplication {
	private String dstart;
	private String dend;
	private String otreason;
	private String content;


	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getOtreason() {
		return otreason;
	}
	public void setOtreason(String otreason) {
		this.otreason = otreason;
	}
	public String getDstart() {
		return dstart;
	}
	public void setDstart(String dstart) {
		// Empty or unparseable input stores null, because strTimeToDate returns null and format
		// maps null to null; anything after the minutes, such as seconds, is dropped.
		Date startDate = TimeCounter.getInstance().strTimeToDate(dstart);
	    this.dstart = TimeCounter.getInstance().format(startDate,"yyyy-MM-dd HH:mm");
	}
	public String getDend() {
		return dend;
	}
	public void setDend(String dend) {
		Date endDate = TimeCounter.getInstance().strTimeToDate(dend);
	    this.dend = TimeCounter.getInstance().format(endDate,"yyyy-MM-dd HH:mm");

	}




}
