package com.fenvatia.imdemo.controller.approve.model;

/**
 * 请假条：请假类型（getLeaveTypeInfo 的类型名称）和开始、结束时间（"yyyy-MM-dd HH:mm"）。
 * 请假时长由 TimeCounter 计算，放在 ApproveItem 的 hours。
 */
public class AskForLeave {
	private String leaveType;
	private String startTime;
	private String endTime;

	public String getLeaveType() {
		return leaveType;
	}

	public void setLeaveType(String leaveType) {
		this.leaveType = leaveType;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
