/*
 * An immutable triple of user name, lock type and lock password, all set in the constructor and
 * only read through getters; nulls are kept as given.
 */
package com.fenvatia.aipim.d.vo;

/**
 * 用户的锁屏方式和密码
 */
public class UserLockPasswordInfo {

	private String userName;
	private String lockType;
	private String lockPassword;

	public UserLockPasswordInfo(String userName, String lockType, String lockPassword) {
		this.userName = userName;
		this.lockType = lockType;
		this.lockPassword = lockPassword;
	}

	public String getUserName() {
		return userName;
	}

	public String getLockType() {
		return lockType;
	}

	public String getLockPassword() {
		return lockPassword;
	}
}
