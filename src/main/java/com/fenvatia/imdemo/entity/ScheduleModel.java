package com.fenvatia.imdemo.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 日视图、周视图、月视图列表里的一条日程。时间为服务器给的文本，日期与时间之间可能是 'T'。
 */
public class ScheduleModel implements Parcelable {
	private String id;
	private String mod;
	private String subject;
	private String dstart;
	private String dend;
	private String body;
	private String bodyShow;
	private String location;

	public ScheduleModel() {
	}

	private ScheduleModel(Parcel in) {
		id = in.readString();
		mod = in.readString();
		subject = in.readString();
		dstart = in.readString();
		dend = in.readString();
		body = in.readString();
		bodyShow = in.readString();
		location = in.readString();
	}

	public static final Parcelable.Creator<ScheduleModel> CREATOR = new Parcelable.Creator<ScheduleModel>() {
		@Override
		public ScheduleModel createFromParcel(Parcel in) {
			return new ScheduleModel(in);
		}

		@Override
		public ScheduleModel[] newArray(int size) {
			return new ScheduleModel[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(mod);
		dest.writeString(subject);
		dest.writeString(dstart);
		dest.writeString(dend);
		dest.writeString(body);
		dest.writeString(bodyShow);
		dest.writeString(location);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMod() {
		return mod;
	}

	public void setMod(String mod) {
		this.mod = mod;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getDstart() {
		return dstart;
	}

	public void setDstart(String dstart) {
		this.dstart = dstart;
	}

	public String getDend() {
		return dend;
	}

	public void setDend(String dend) {
		this.dend = dend;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getBodyShow() {
		return bodyShow;
	}

	public void setBodyShow(String bodyShow) {
		this.bodyShow = bodyShow;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}
}
