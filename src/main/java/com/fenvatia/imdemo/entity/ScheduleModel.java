/*
 * Schedule entry for the day, week and month views that adds mod and body to the server schedule
 * model. It travels between screens as a Parcelable, with the base fields written first and these
 * two appended.
 */
package com.fenvatia.imdemo.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 日视图、周视图、月视图列表里的一条日程。时间为服务器给的文本，日期与时间之间可能是 'T'。
 * 在服务器日程之外带上模板 mod 和正文 body。
 */
public class ScheduleModel extends com.fenvatia.imdemo.controller.schedule.model.ScheduleModel {
	private String mod;
	private String body;

	public static final Parcelable.Creator<ScheduleModel> CREATOR = new Parcelable.Creator<ScheduleModel>() {
		@Override
		public ScheduleModel createFromParcel(Parcel in) {
			ScheduleModel model = new ScheduleModel();
			// Read order must match writeToParcel: base fields through readFromParcel first, then
			// mod, then body. Any change on one side needs the same change on the other.
			model.readFromParcel(in);
			model.mod = in.readString();
			model.body = in.readString();
			return model;
		}

		@Override
		public ScheduleModel[] newArray(int size) {
			return new ScheduleModel[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(mod);
		dest.writeString(body);
	}

	public String getMod() {
		return mod;
	}

	public void setMod(String mod) {
		this.mod = mod;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}
}
