/*
 * Carries a Schedule inside a message as one self-closing schedule element in the message:schedule
 * namespace. toXML writes each schedule field as an escaped single-quoted attribute and joins the
 * members into one string. ScheduleExtensionProvider reads the same attribute names back, so the
 * two classes must change together.
 */
package com.fenvatia.im.model;

import com.fenvatia.im.controller.FriendInfo;
import com.fenvatia.im.controller.Schedule;

import org.jivesoftware.smack.packet.PacketExtension;

public class ScheduleExtension implements PacketExtension {
	private Schedule mSchedule;
	
	public ScheduleExtension(Schedule mSchedule) {
		super();
		this.mSchedule = mSchedule;
	}

	@Override
	public String getElementName() {
		return "schedule";
	}

	public Schedule getmSchedule() {
		return mSchedule;
	}

	public void setmSchedule(Schedule mSchedule) {
		this.mSchedule = mSchedule;
	}

	@Override
	public String getNamespace() {
		return "message:schedule";
	}

	@Override
	public String toXML() {
		StringBuffer buf = new StringBuffer();
		// The element is always self-closing. With a null schedule it carries only the namespace,
		// giving <schedule xmlns="message:schedule" />.
		buf.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\" ");
		if (mSchedule != null) {
			buf.append("subject='");
			buf.append(escapeAttribute(mSchedule.getSubject())).append("' ");
			buf.append("type='");
			buf.append(escapeAttribute(mSchedule.getScheduleType())).append("' ");
			buf.append("id='");
			buf.append(escapeAttribute(mSchedule.getId())).append("' ");
			buf.append("creator='");
			buf.append(escapeAttribute(mSchedule.getCreator())).append("' ");
			buf.append("startTime='");
			buf.append(escapeAttribute(mSchedule.getStartTime())).append("' ");
			buf.append("endTime='");
			buf.append(escapeAttribute(mSchedule.getEndTime())).append("' ");
			buf.append("location='");
			buf.append(escapeAttribute(mSchedule.getLocation())).append("' ");
			buf.append("remindTime='");
			buf.append(escapeAttribute(mSchedule.getRemindTime())).append("' ");
			buf.append("note='");
			buf.append(escapeAttribute(mSchedule.getNote())).append("' ");
			// Members are encoded as name,user; for each member, so two members give
			// a,a@host;b,b@host;. Neither field may contain ',' or ';' if the provider is to split
			// it back correctly.
			StringBuffer sb = new StringBuffer();
			for (FriendInfo fi : mSchedule.getMembers()) {
				sb.append(fi.getName()).append(",").append(fi.getUser()).append(";");
			}
			buf.append("members='");
			buf.append(escapeAttribute(sb.toString())).append("' ");
		}
		buf.append("/>");
		return buf.toString();
	}

	/**
	 * Escapes the five XML special characters. For example, Tom's & Co becomes Tom&apos;s &amp;
	 * Co.
	 */
	private static String escapeAttribute(Object value) {
		// A null field becomes an empty attribute value, which the provider reads back as an empty
		// string, not null.
		if (value == null) {
			return "";
		}
		String s = value.toString();
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Escaping both quote characters stops a value from ending the single-quoted attribute
			// early.
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&apos;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

}
