/*
 * Turns an Attendance record into one self-closing attendance element in the message:attendance
 * namespace, with one attribute per field. AttendanceExtensionProvider parses the same attribute
 * names back.
 */
package com.fenvatia.im.model;

import com.fenvatia.im.controller.Attendance;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 
 *         考勤IM 扩展对象
 */
public class AttendanceExtension implements PacketExtension {
	private Attendance mAttendance;

	public AttendanceExtension(Attendance ad) {
		this.mAttendance = ad;
	}

	public Attendance getmAttendance() {
		return mAttendance;
	}

	public void setmAttendance(Attendance mAttendance) {
		this.mAttendance = mAttendance;
	}

	@Override
	public String getElementName() {
		return "attendance";
	}

	@Override
	public String getNamespace() {
		return "message:attendance";
	}

	@Override
	public String toXML() {
		StringBuffer buf = new StringBuffer();
		buf.append("<").append(getElementName()).append(" xmlns=\"")
				.append(getNamespace()).append("\" ");
		// A null record gives only the namespaced opening tag closed with a slash.
		if (mAttendance != null) {
			buf.append("id='");
			buf.append(mAttendance.getId() == null ? "" : mAttendance.getId())
					.append("' ");
			buf.append("attendanceType='");
			// attendanceType, time and the position are appended without a null check, so
			// getLatlng() must be non-null whenever a record is set.
			buf.append(mAttendance.getAttendanceType()).append("' ");
			buf.append("time='");
			buf.append(mAttendance.getTime()).append("' ");
			buf.append("lat='");
			// The position is split into lat and lng, each written in Java's default double form,
			// which the provider reads back with Double.parseDouble.
			buf.append(mAttendance.getLatlng().latitude).append("' ");
			buf.append("lng='");
			buf.append(mAttendance.getLatlng().longitude).append("' ");
			buf.append("addr='");
			// addr, memo and netpath are escaped with escapeForXML, and a null value becomes an
			// empty string.
			buf.append(StringUtils.escapeForXML(mAttendance.getAddr() == null ? "" : mAttendance.getAddr())).append("' ");
			buf.append("memo='");
			buf.append(StringUtils.escapeForXML(mAttendance.getMemo() == null ? "" : mAttendance.getMemo()))
					.append("' ");
			buf.append("netpath='");
			buf.append(StringUtils.escapeForXML(mAttendance.getFileNetPath() == null ? "" : mAttendance
					.getFileNetPath())).append("' ");
		}
		buf.append("/>");
		return buf.toString();
	}

}
