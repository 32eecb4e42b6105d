/*
 * Mutable holder for an enterprise's ID, name and email; every field starts null and the setters
 * store values without any checks.
 */
package com.fenvatia.im.model.Enterprise;

/**
 * 企业：企业ID、名称和邮箱
 */
public class Enterprise {
	private String entId;
	private String entName;
	private String email;

	public String getEntId() {
		return entId;
	}

	public void setEntId(String entId) {
		this.entId = entId;
	}

	public String getEntName() {
		return entName;
	}

	public void setEntName(String entName) {
		this.entName = entName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
