/*
 * Rebuilds an Attendance from the attributes on the parser's current start tag and wraps it in an
 * AttendanceExtension.
 */
package com.fenvatia.im.model;

import com.baidu.mapapi.model.LatLng;
import com.fenvatia.im.controller.Attendance;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class AttendanceExtensionProvider implements PacketExtensionProvider {

	public AttendanceExtensionProvider() {
	}

	@Override
	public PacketExtension parseExtension(XmlPullParser parser)
			throws Exception {
		Attendance mAttendance = new Attendance();
		mAttendance.setId(parser.getAttributeValue(null, "id"));
		mAttendance.setAddr(parser.getAttributeValue(null, "addr"));
		// attendanceType, time, lat and lng must be present and numeric. A missing or malformed
		// value throws NumberFormatException or NullPointerException out of parseExtension.
		mAttendance.setAttendanceType(Integer.valueOf(parser.getAttributeValue(null,
				"attendanceType")));
		mAttendance.setMemo(parser.getAttributeValue(null,
				"memo"));
		mAttendance.setTime(Long.valueOf(parser.getAttributeValue(null,
				"time")));
		// For example, lat='31.2' and lng='121.5' become new LatLng(31.2, 121.5).
		mAttendance.setLatlng(new LatLng(Double.parseDouble(parser
				.getAttributeValue(null, "lat")), Double.parseDouble(parser
				.getAttributeValue(null, "lng"))));
		mAttendance.setFileNetPath(parser.getAttributeValue(null,
				"netpath"));
		return new AttendanceExtension(mAttendance);
	}

}
