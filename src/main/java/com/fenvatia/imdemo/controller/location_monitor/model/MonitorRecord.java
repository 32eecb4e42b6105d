/*
 * Plain holder for one reported position, filled from a records reply by getMonitorRecordList.
 * Latitude, longitude and addTime come from the reply as text. The manager never sets addr.
 */
package com.fenvatia.imdemo.controller.location_monitor.model;

/**
 * 被监控的人上报的一个位置。经纬度为文本，addTime 为上报时间 "yyyy-MM-dd HH:mm:ss"，
 * addr 在地址解析之前为 null。
 */
public class MonitorRecord {
	private String latitude;
	private String longitude;
	private String addTime;
	private String addr;

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}
}
