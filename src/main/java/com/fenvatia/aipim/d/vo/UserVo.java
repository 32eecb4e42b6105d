/*
 * One user in a permission list: from copies the displayed fields of a FriendInfo into a new
 * UserVo, and the list then toggles checked through setChecked. status, loginInfo, isCommon,
 * aipimAccount, mEnterpriseStaff and sortKeyChar have setters only, so user, name and checked are
 * the only values read back from this class.
 */
package com.fenvatia.aipim.d.vo;

import com.fenvatia.im.controller.FriendInfo;
import com.fenvatia.im.model.Enterprise.EnterpriseStaff;

/**
 * 权限设置列表中的一个用户：联系人信息的副本，加上是否被勾选。
 */
public class UserVo {
	// 用户 jid；服务器返回的授权用户只有 @ 之前的部分
	private String user;
	// 昵称
	private String name;
	// 是否在线
	private boolean status;
	// 在线状态信息
	private String loginInfo;
	// 是否常用联系人
	private boolean isCommon;
	// 名片帐号
	private String aipimAccount;
	private EnterpriseStaff mEnterpriseStaff;
	// 排序首字母
	private String sortKeyChar;
	// 是否勾选（有权限）
	private boolean checked;

	/**
	 * 联系人的副本，未勾选
	 */
	public static UserVo from(FriendInfo f) {
		UserVo user = new UserVo();
		user.setUser(f.getUser());
		user.setAipimAccount(f.getAipimAccount());
		user.setIsCommon(f.getIsCommon());
		user.setLoginInfo(f.getLoginInfo());
		user.setName(f.getName());
		user.setStatus(f.isStatus());
		user.setSortKeyChar(f.getSortKeyChar());
		// Copied last with no null check; a null from f simply leaves mEnterpriseStaff null.
		user.setmEnterpriseStaff(f.getmEnterpriseStaff());
		return user;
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

	public void setStatus(boolean status) {
		this.status = status;
	}

	public void setLoginInfo(String loginInfo) {
		this.loginInfo = loginInfo;
	}

	public void setIsCommon(boolean isCommon) {
		this.isCommon = isCommon;
	}

	public void setAipimAccount(String aipimAccount) {
		this.aipimAccount = aipimAccount;
	}

	public void setmEnterpriseStaff(EnterpriseStaff mEnterpriseStaff) {
		this.mEnterpriseStaff = mEnterpriseStaff;
	}

	public void setSortKeyChar(String sortKeyChar) {
		this.sortKeyChar = sortKeyChar;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
