/*
 * Describes a group by id, account name, account type, name and note. Fields start as zero or
 * empty strings, and each constructor overwrites only the ones it receives.
 */
package com.fenvatia.imdemo.controller.vo;

public class GroupData {
	public long id = 0;
	public String accountName = "";
	public String accountType = "";
	public String name = "";
	public String note = "";
	
	public GroupData() {
	}

	/**
	 * accountName and accountType keep their empty-string defaults here.
	 */
	public GroupData(long id, String name, String note) {
		this.id = id;
		this.name = name;
		this.note = note;
	}
	
	public GroupData(long id, String accountName, String accountType, String name, String note) {
		this.id = id;
		this.accountName = accountName;
		this.accountType = accountType;
		this.name = name;
		this.note = note;
	}
	
}
