/*
 * Rebuilds a Schedule from the attributes that ScheduleExtension.toXML writes and wraps it in a
 * new ScheduleExtension. The members attribute is split back into FriendInfo entries.
 */
package com.fenvatia.im.model;

import com.fenvatia.im.controller.FriendInfo;
import com.fenvatia.im.controller.Schedule;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;

public class ScheduleExtensionProvider implements PacketExtensionProvider {

	@Override
	public PacketExtension parseExtension(XmlPullParser parser)
			throws Exception {
		Schedule mSchedule = new Schedule();
		mSchedule.setSubject(parser.getAttributeValue(null, "subject"));
		mSchedule.setScheduleType(parser.getAttributeValue(null, "type"));
		mSchedule.setCreator(parser.getAttributeValue(null, "creator"));
		mSchedule.setStartTime(parser.getAttributeValue(null, "startTime"));
		mSchedule.setEndTime(parser.getAttributeValue(null, "endTime"));
		mSchedule.setLocation(parser.getAttributeValue(null, "location"));
		mSchedule.setRemindTime(parser.getAttributeValue(null, "remindTime"));
		mSchedule.setNote(parser.getAttributeValue(null, "note"));
		mSchedule.setId(parser.getAttributeValue(null, "id"));
		// A missing members attribute gives null, and split then throws NullPointerException.
		// split always returns at least one element, so the length check passes for any string.
		String[] fis = parser.getAttributeValue(null, "members").split(";");
		if (fis.length > 0) {
			for (String s : fis) {
				FriendInfo fi = new FriendInfo();
				String[] s1 = s.split(",");
				// 跳过空的或不完整的成员项
				if (s1.length < 2) {
					continue;
				}
				fi.setName(s1[0]);
				fi.setUser(s1[1]);
				// Members are added to the list that getMembers returns, so a new Schedule must
				// already hold a list there.
				mSchedule.getMembers().add(fi);
			}
		}
		return new ScheduleExtension(mSchedule);
	}

}
