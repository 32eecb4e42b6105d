/*
 * Mutable bean for a group or chat room, with its members held as FriendInfo.
 */
package com.fenvatia.im.controller;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组（或聊天室）信息
 */
public class GroupChat {
	private String groupId;
	private String groupName;
	private String userId;// 创建者
	private boolean isCommon;
	/**
	 * Starts as an empty list, so callers can add members without a null check; setMemberList
	 * replaces it with the caller's list, which may be null.
	 */
	private List<FriendInfo> memberList = new ArrayList<FriendInfo>();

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

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean getIsCommon() {
		return isCommon;
	}

	public void setIsCommon(boolean isCommon) {
		this.isCommon = isCommon;
	}

	public List<FriendInfo> getMemberList() {
		// Returns the live list, so changes made by callers alter this group's members.
		return memberList;
	}

	public void setMemberList(List<FriendInfo> memberList) {
		this.memberList = memberList;
	}
}
