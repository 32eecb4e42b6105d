/*
 * Pairs a customer group's server ID with its display name, as a plain data holder with no checks.
 */
package com.fenvatia.imdemo.controller.consumer.model;

/**
 * 客户分组
 */
public class ConsumerGroup {
	// 分组ID（服务器）
	private String groupId;
	// 分组名称
	private String groupName;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
