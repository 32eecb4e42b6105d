/*
 * Holds an outing's start, end and reason as strings with plain accessors. Nothing here parses the
 * times or checks that start comes before end. AskForLeave inherits all three fields.
 */
package com.fenvatia.imdemo.controller.approve.model;

/**
 * 外出申请。开始、结束时间为 "yyyy-MM-dd HH:mm"。
 */
public class OutDoor {
	private String startTime;
	private String endTime;
	private String outDoorReason;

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

	public String getOutDoorReason() {
		return outDoorReason;
	}

	public void setOutDoorReason(String outDoorReason) {
		this.outDoorReason = outDoorReason;
	}
}
