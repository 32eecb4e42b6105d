package com.fenvatia.imdemo.controller.schedule.model;

import com.fenvatia.im.controller.FriendInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务器日程列表里的一条。时间为 "yyyy-MM-dd HH:mm" 文本；categories 为分类名，服务器未设置时可能是空串或文本 "null"。
 */
public class ScheduleModel {
	private String id;
	private String subject;
	private String dstart;
	private String dend;
	private String location;
	private String bodyShow;
	private String creator;
	private String categories;
	private String remindTime;
	private List<FriendInfo> members = new ArrayList<FriendInfo>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getDstart() {
		return dstart;
	}

	public void setDstart(String dstart) {
		this.dstart = dstart;
	}

	public String getDend() {
		return dend;
	}

	public void setDend(String dend) {
		this.dend = dend;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getBodyShow() {
		return bodyShow;
	}

	public void setBodyShow(String bodyShow) {
		this.bodyShow = bodyShow;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getCategories() {
		return categories;
	}

	public void setCategories(String categories) {
		this.categories = categories;
	}

	public String getRemindTime() {
		return remindTime;
	}

	public void setRemindTime(String remindTime) {
		this.remindTime = remindTime;
	}

	public List<FriendInfo> getMembers() {
		return members;
	}

	public void setMembers(List<FriendInfo> members) {
		this.members = members;
	}
}
