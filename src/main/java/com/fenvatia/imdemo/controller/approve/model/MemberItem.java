/*
 * Member record that can be passed between Android components as a Parcelable. writeToParcel
 * writes userid, username, entCC and deptid in that order. The private Parcel constructor, reached
 * through CREATOR, reads them back in the same order. Changing one order without the other would
 * shift values into the wrong fields.
 */
package com.fenvatia.imdemo.controller.approve.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 企业成员（组织架构、抄送人、证明人）。userid 为名片（aipim）帐号，空串表示界面上的“+”占位项；
 * entCC 为企业帐号，deptid 为所在部门。isCheck 是选人界面的勾选状态，不随 Parcel 传递。
 */
public class MemberItem implements Parcelable {
	/**
	 * The "" default makes a new MemberItem() the placeholder until setUserid is called.
	 */
	private String userid = "";
	private String username;
	private String entCC;
	private String deptid;
	/**
	 * Not written to the Parcel, so an item rebuilt from one starts false again.
	 */
	public boolean isCheck = false;

	public MemberItem() {
	}

	/**
	 * Overwrites the "" default for userid; a null userid that was written comes back as null, not
	 * "".
	 */
	private MemberItem(Parcel in) {
		userid = in.readString();
		username = in.readString();
		entCC = in.readString();
		deptid = in.readString();
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getEntCC() {
		return entCC;
	}

	public void setEntCC(String entCC) {
		this.entCC = entCC;
	}

	public String getDeptid() {
		return deptid;
	}

	public void setDeptid(String deptid) {
		this.deptid = deptid;
	}

	@Override
	public int describeContents() {
		// Returns 0 because only strings are written; no file descriptors are carried.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userid);
		dest.writeString(username);
		dest.writeString(entCC);
		dest.writeString(deptid);
	}

	public static final Parcelable.Creator<MemberItem> CREATOR = new Parcelable.Creator<MemberItem>() {
		@Override
		public MemberItem createFromParcel(Parcel in) {
			return new MemberItem(in);
		}

		@Override
		public MemberItem[] newArray(int size) {
			// Returns an array of nulls for the framework to fill.
			return new MemberItem[size];
		}
	};
}
