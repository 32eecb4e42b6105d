/*
 * Plain holder for one monitor relation, filled from the list reply by getMonitorUsers. id is the
 * server's key used by remove and modify. user, userName and sendDuration are what an add request
 * sends. Implements Serializable, so instances can be put in an Intent or Bundle.
 */
package com.fenvatia.imdemo.controller.location_monitor.model;

import java.io.Serializable;

/**
 * 被监控的人。user 为其企信通帐号（不带域名），sendDuration 为上报位置的间隔（分钟）。
 * addTime 为 null 时监控进行中，否则为已结束的历史记录，值为结束的时间。
 */
public class MonitorUser implements Serializable {
	private String id;
	private String user;
	private String userName;
	private String aipimId;
	private String sendDuration;
	private String addTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getAipimId() {
		return aipimId;
	}

	public void setAipimId(String aipimId) {
		this.aipimId = aipimId;
	}

	public String getSendDuration() {
		return sendDuration;
	}

	public void setSendDuration(String sendDuration) {
		this.sendDuration = sendDuration;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}
}
