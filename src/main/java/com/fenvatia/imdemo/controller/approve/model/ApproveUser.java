/*
 * Plain bean for one approver: accessors only store and return values, and the public isCheck
 * field is read and written directly.
 */
package com.fenvatia.imdemo.controller.approve.model;

/**
 * 审批人。userid 为名片（aipim）帐号，entCC 为其企业帐号（通知时按 userid 查出后填入），
 * msg 为审批回复里的意见。isCheck 是审批人选择框里的勾选状态。
 */
public class ApproveUser {
	private String userid;
	private String name;
	private String entCC;
	private String msg;
	/**
	 * Starts false on every new instance, so each freshly built list shows nothing ticked.
	 */
	public boolean isCheck = false;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEntCC() {
		return entCC;
	}

	public void setEntCC(String entCC) {
		this.entCC = entCC;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
