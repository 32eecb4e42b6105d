/*
 * Holds a contact's account name and account type, both starting as empty strings.
 */
package com.fenvatia.imdemo.controller.vo;

public class Account {
	public String accountName = "";
	public String accountType = "";

	public Account() {
	}

	public Account(String accountName, String accountType) {
		this.accountName = accountName;
		this.accountType = accountType;
	}
}
