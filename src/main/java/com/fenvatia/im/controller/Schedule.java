/*
 * A calendar entry that can be passed between Android components as a Parcelable: id, subject,
 * type, creator, start and end times, location, reminder, note and member list. Times are kept as
 * text like the other fields. The Parcel form is nine strings followed by a typed FriendInfo list,
 * and CREATOR rebuilds an entry by reading them back in exactly that order. Setters accept any
 * value, null included.
 */
package com.fenvatia.im.controller;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 日程。字段初始为空串，成员列表初始为空表，都不为 null。
 */
public class Schedule implements Parcelable {
	/**
	 * 日程类型，也是类型列表里显示的名称
	 */
	public static class Type {
		public static final String MEETING = "会议";
		public static final String APPOINTMENT = "约会";
		public static final String ACTIVITIES = "活动";
		public static final String OTHER = "其他";
	}

	private String id = "";
	private String subject = "";
	private String scheduleType = "";
	private String creator = "";
	private String startTime = "";
	private String endTime = "";
	private String location = "";
	private String remindTime = "";
	private String note = "";
	/**
	 * The getter returns this list itself, so changes a caller makes show up in the schedule.
	 */
	private List<FriendInfo> members = new ArrayList<FriendInfo>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getScheduleType() {
		return scheduleType;
	}

	public void setScheduleType(String scheduleType) {
		this.scheduleType = scheduleType;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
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

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getRemindTime() {
		return remindTime;
	}

	public void setRemindTime(String remindTime) {
		this.remindTime = remindTime;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public List<FriendInfo> getMembers() {
		return members;
	}

	public void setMembers(List<FriendInfo> members) {
		this.members = members;
	}

	/**
	 * Android calls this to recreate entries; it starts from a fresh Schedule, so members is an
	 * empty list ready to fill.
	 */
	public static final Creator<Schedule> CREATOR = new Creator<Schedule>() {
		@Override
		public Schedule createFromParcel(Parcel source) {
			Schedule s = new Schedule();
			s.readFromParcel(source);
			return s;
		}

		@Override
		public Schedule[] newArray(int size) {
			return new Schedule[size];
		}
	};

	/**
	 * 按 writeToParcel 的顺序读回各字段
	 */
	protected void readFromParcel(Parcel source) {
		// A null that was written reads back as null, so the non-null start values do not survive
		// a null passed to a setter.
		id = source.readString();
		subject = source.readString();
		scheduleType = source.readString();
		creator = source.readString();
		startTime = source.readString();
		endTime = source.readString();
		location = source.readString();
		remindTime = source.readString();
		note = source.readString();
		// readTypedList fills the existing list, which is why members must be non-null here; the
		// fresh instance from CREATOR supplies an empty one.
		source.readTypedList(members, FriendInfo.CREATOR);
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(subject);
		dest.writeString(scheduleType);
		dest.writeString(creator);
		dest.writeString(startTime);
		dest.writeString(endTime);
		dest.writeString(location);
		dest.writeString(remindTime);
		dest.writeString(note);
		dest.writeTypedList(members);
	}
}
