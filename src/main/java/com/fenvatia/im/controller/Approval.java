/*
 * Mutable bean for an approval notice. All eight fields are Strings and null until set, including
 * addtime and status, and nothing is parsed or validated here.
 */
package com.fenvatia.im.controller;

/**
 * 审批通知，作为消息附件经 ApprovalExtension 发送
 */
public class Approval {
	/**
	 * eventid and eventtype are stored as received; eventTypeName sits beside eventtype, and
	 * neither is derived from the other.
	 */
	private String eventid;
	private String eventtype;
	private String username;
	private String title;
	/**
	 * The time is kept as text, so ordering or comparing it is left to the caller.
	 */
	private String addtime;
	private String approvalType;
	private String eventTypeName;
	private String status;

	public String getEventid() {
		return eventid;
	}

	public void setEventid(String eventid) {
		this.eventid = eventid;
	}

	public String getEventtype() {
		return eventtype;
	}

	public void setEventtype(String eventtype) {
		this.eventtype = eventtype;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getApprovalType() {
		return approvalType;
	}

	public void setApprovalType(String approvalType) {
		this.approvalType = approvalType;
	}

	public String getEventTypeName() {
		return eventTypeName;
	}

	public void setEventTypeName(String eventTypeName) {
		this.eventTypeName = eventTypeName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
