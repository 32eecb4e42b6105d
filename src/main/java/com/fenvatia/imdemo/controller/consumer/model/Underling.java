package com.fenvatia.imdemo.controller.consumer.model;

import com.fenvatia.imdemo.controller.consumer.Consumer;

/**
 * 下属员工（contacts.subEmployeeList 的一项），经 Intent 传给下属客户、下属日程界面。
 * 只用到 id（下属的名片帐号，即服务器返回的 userid）和姓名。
 */
public class Underling extends Consumer {

	private static final long serialVersionUID = 1L;

	/**
	 * 下属的名片帐号，用来查询下属的客户。服务器以名片帐号作为下属的 userid，所以就是 id。
	 */
	public String getAipimUserId() {
		return getId();
	}
}
