/*
 * Mutable bean for one attendance record. It holds a Baidu map LatLng for the position and both a
 * server path and a local path for an attached file. No field is checked or derived from another.
 */
package com.fenvatia.im.controller;

import com.baidu.mapapi.model.LatLng;

/**
 * 考勤记录，作为消息附件经 AttendanceExtension 发送
 */
public class Attendance {
	private String id;
	/**
	 * attendanceType and time default to 0 until set, while the reference fields start as null.
	 */
	private int attendanceType;
	private long time;
	/**
	 * Holds the LatLng reference as given; no copy is made.
	 */
	private LatLng latlng;
	private String addr;
	private String memo;
	/**
	 * fileNetPath and fileLocalPath are independent, so setting one does not update the other.
	 */
	private String fileNetPath;
	private String fileLocalPath;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getAttendanceType() {
		return attendanceType;
	}

	public void setAttendanceType(int attendanceType) {
		this.attendanceType = attendanceType;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public LatLng getLatlng() {
		return latlng;
	}

	public void setLatlng(LatLng latlng) {
		this.latlng = latlng;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getFileNetPath() {
		return fileNetPath;
	}

	public void setFileNetPath(String fileNetPath) {
		this.fileNetPath = fileNetPath;
	}

	public String getFileLocalPath() {
		return fileLocalPath;
	}

	public void setFileLocalPath(String fileLocalPath) {
		this.fileLocalPath = fileLocalPath;
	}
}
