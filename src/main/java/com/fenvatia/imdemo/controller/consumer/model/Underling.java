/*
 * A plain Serializable holder of a subordinate's id and name; getAipimUserId returns the same
 * value as getId.
 */
package com.fenvatia.imdemo.controller.consumer.model;

import java.io.Serializable;

/**
 * 下属员工（contacts.subEmployeeList 的一项），经 Intent 传给下属客户、下属日程界面。
 */
public class Underling implements Serializable {

	private static final long serialVersionUID = 1L;
	// 下属的名片帐号（服务器返回的 userid）
	private String id;
	// 姓名
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 下属的名片帐号，用来查询下属的客户。服务器以名片帐号作为下属的 userid，所以就是 id。
	 */
	public String getAipimUserId() {
		return id;
	}
}
