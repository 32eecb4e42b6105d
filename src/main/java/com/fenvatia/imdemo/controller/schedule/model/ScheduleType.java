/*
 * Plain Serializable holder for a schedule category. ScheduleManager fills id and type from
 * replies and sets userid from the local aipim account, and addOrUpdCalType writes the new id back
 * into the same object.
 */
package com.fenvatia.imdemo.controller.schedule.model;

import java.io.Serializable;

/**
 * 日程分类。id 为服务器给的编号（新建前为 null），type 为显示的名称，userid 为所属的 aipim 帐号。
 * 作为 "type" extra 在界面间传递。
 */
public class ScheduleType implements Serializable {
	private String id;
	private String type;
	private String userid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
