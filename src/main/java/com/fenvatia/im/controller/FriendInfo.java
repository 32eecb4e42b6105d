/*
 * Contact value object used in lists and passed between components as a Parcelable. Identity is
 * the user JID alone: equals and hashCode ignore name, presence and every other field, so sets and
 * maps keep one entry per JID. getSortKeyChar supplies a grouping letter, computed on each call
 * unless one was set explicitly. writeToParcel writes the fields in a fixed order, and CREATOR
 * reads them back in that same order.
 */
package com.fenvatia.im.controller;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvatia.im.model.Enterprise.EnterpriseStaff;
import com.fenvatia.im.model.StringUtil;

/**
 * 联系人信息。两个对象的 user 相同即视为同一联系人。
 */
public class FriendInfo implements Parcelable {
	private String user;// 用户jid
	private String name;// 昵称
	private boolean status;// 是否在线
	private String loginInfo;// 在线状态信息
	private boolean isCommon;
	private String aipimAccount;
	private EnterpriseStaff mEnterpriseStaff;
	private String sortKeyChar;

	public FriendInfo() {
	}

	public FriendInfo(String user, String name) {
		this.user = user;
		this.name = name;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getLoginInfo() {
		return loginInfo;
	}

	public void setLoginInfo(String loginInfo) {
		this.loginInfo = loginInfo;
	}

	public boolean getIsCommon() {
		return isCommon;
	}

	public void setIsCommon(boolean isCommon) {
		this.isCommon = isCommon;
	}

	public String getAipimAccount() {
		return aipimAccount;
	}

	public void setAipimAccount(String aipimAccount) {
		this.aipimAccount = aipimAccount;
	}

	public EnterpriseStaff getmEnterpriseStaff() {
		return mEnterpriseStaff;
	}

	public void setmEnterpriseStaff(EnterpriseStaff mEnterpriseStaff) {
		this.mEnterpriseStaff = mEnterpriseStaff;
	}

	/**
	 * 排序首字母。未设置时取昵称（无昵称时用 user）首字的拼音首字母，大写；不是字母时为 "#"。
	 */
	public String getSortKeyChar() {
		if (sortKeyChar != null) {
			return sortKeyChar;
		}
		// The name takes precedence; an empty name (per StringUtil.isEmpty) falls back to user.
		String s = StringUtil.isEmpty(name) ? user : name;
		if (StringUtil.isEmpty(s)) {
			return "#";
		}
		// The result is not stored, so it is recomputed on every call. For example, if the first
		// pinyin of the first character is "zhang", the key is "Z"; a first letter outside A-Z
		// becomes "#".
		String c = PinyinBiao.getFirstPinyin(s.charAt(0)).substring(0, 1).toUpperCase();
		return c.charAt(0) >= 'A' && c.charAt(0) <= 'Z' ? c : "#";
	}

	public void setSortKeyChar(String sortKeyChar) {
		this.sortKeyChar = sortKeyChar;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof FriendInfo)) {
			return false;
		}
		String other = ((FriendInfo) o).user;
		// Two objects whose user is null are equal, which matches hashCode returning 0 for both.
		return user == null ? other == null : user.equals(other);
	}

	@Override
	public int hashCode() {
		return user == null ? 0 : user.hashCode();
	}

	public static final Creator<FriendInfo> CREATOR = new Creator<FriendInfo>() {
		@Override
		public FriendInfo createFromParcel(Parcel source) {
			// Java evaluates arguments left to right, so the first string read becomes user and
			// the second becomes name, matching the write order.
			FriendInfo fi = new FriendInfo(source.readString(), source.readString());
			fi.status = source.readInt() == 1;
			fi.loginInfo = source.readString();
			fi.isCommon = source.readInt() == 1;
			fi.aipimAccount = source.readString();
			// EnterpriseStaff's class loader is passed so that the nested Parcelable class can be
			// found when unparceling.
			fi.mEnterpriseStaff = source.readParcelable(EnterpriseStaff.class.getClassLoader());
			fi.sortKeyChar = source.readString();
			return fi;
		}

		@Override
		public FriendInfo[] newArray(int size) {
			return new FriendInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match createFromParcel exactly; a new field has to be written and read
		// at the same position in both.
		dest.writeString(user);
		dest.writeString(name);
		// Booleans travel as ints, 1 for true and 0 for false.
		dest.writeInt(status ? 1 : 0);
		dest.writeString(loginInfo);
		dest.writeInt(isCommon ? 1 : 0);
		dest.writeString(aipimAccount);
		dest.writeParcelable(mEnterpriseStaff, flags);
		dest.writeString(sortKeyChar);
	}
}
