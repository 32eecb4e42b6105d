/*
 * Group operations for the logged-in user, delegated to a GroupManager that is bound to
 * IMManager's host when this controller is built, plus a listener list for group change notices.
 * Calls that act for the current user (create, rename, list own groups, leave) add the bare user
 * name from the live connection, and the others pass their arguments straight through. Results are
 * int codes or lists from GroupManager, and getErrorCode reads its error code.
 * IMManager.getGroupController creates one lazily and drops it on setHost, so a host change yields
 * a new GroupManager.
 */
package com.fenvatia.im.controller;

import com.fenvatia.im.model.GroupManager;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 群组管理类。群组和成员用不带域名的用户名标识。
 */
public class GroupController {
	private IMManager imManager;
	/**
	 * The host is read once, in the constructor, so a later IMManager.setHost does not change this
	 * instance.
	 */
	private GroupManager gm;
	private List<GroupInfoChangeListener> groupInfoListeners = new ArrayList<GroupInfoChangeListener>();

	public GroupController() {
		this.imManager = IMManager.getImManager();
		this.gm = new GroupManager(imManager.getHost());
	}

	/**
	 * 当前登录用户名，未登录时为 null
	 */
	private String getUserId() {
		// Before login or after loginOut the connection is null, so this returns null and the
		// group calls pass null on as the user.
		if (imManager.getXMPPConnection() == null) {
			return null;
		}
		return StringUtils.parseName(imManager.getXMPPConnection().getUser());
	}

	/**
	 * 新建群组
	 * @return 新群组的id，出错时为错误码
	 */
	public int addGroup(String groupname) {
		return gm.addGroup(groupname, getUserId());
	}

	public int updGroup(String newGroupname, String groupid) {
		return gm.updGroup(newGroupname, getUserId(), groupid);
	}

	public List<GroupChat> queryGroup() {
		return gm.queryGroup(getUserId());
	}

	public List<FriendInfo> queryGroupMember(String groupid) {
		return gm.queryGroupMember(groupid);
	}

	public int addGroupMember(String groupid, String userid) {
		return gm.addGroupMember(groupid, userid);
	}

	public int delGroupMember(String groupid, String userid) {
		return gm.delGroupMember(groupid, userid);
	}

	/**
	 * 自己退出群组
	 */
	public int delGroupMember(String groupid) {
		// Leaves the group as oneself by passing the current user name to the two-argument
		// removal.
		return gm.delGroupMember(groupid, getUserId());
	}

	public int getErrorCode() {
		return gm.getErrorCode();
	}

	public String getURL() {
		return gm.getUrl();
	}

	public void addGroupInfoChangeListener(GroupInfoChangeListener listener) {
		groupInfoListeners.add(listener);
	}

	public void removeGroupInfoChangeListener(GroupInfoChangeListener listener) {
		groupInfoListeners.remove(listener);
	}

	/**
	 * 群变更通知
	 */
	public void fireGroupInfoChange(String groupid, String type, String content) {
		// Listeners run in the order added, on the caller's thread; one added twice is called
		// twice, and remove drops only its first entry.
		for (GroupInfoChangeListener giListener : groupInfoListeners) {
			giListener.gourpInfoChange(groupid, type, content);
		}
	}
}
