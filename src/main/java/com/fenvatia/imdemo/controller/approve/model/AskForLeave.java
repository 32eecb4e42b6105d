package com.fenvatia.imdemo.controller.approve.model;

/**
 * 请假条：请假类型（getLeaveTypeInfo 的类型名称）和开始、结束时间（"yyyy-MM-dd HH:mm"，与外出申请的相同）。
 * 请假时长由 TimeCounter 计算，放在 ApproveItem 的 hours。
 */
public class AskForLeave extends OutDoor {
	private String leaveType;

	public String getLeaveType() {
		return leaveType;
	}

	public void setLeaveType(String leaveType) {
		this.leaveType = leaveType;
	}
}
