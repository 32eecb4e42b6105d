/*
 * One address book person: a display name, that person's numbers and a selection flag for list
 * screens.
 */
package com.fenvatia.im.controller.callrecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机联系人：姓名和号码，check 为列表中是否选中
 */
public class Contact {
	private String username;
	/**
	 * Has no setter; callers add numbers through getPhoneList, as ContactsController does, and the
	 * list is never null.
	 */
	private List<String> phoneList = new ArrayList<String>();
	private boolean check;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public List<String> getPhoneList() {
		return phoneList;
	}

	public boolean isCheck() {
		return check;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}
}
