package com.fenvatia.im.controller;

import java.util.Collection;

/**
 * 联系人（花名册）变化监听器
 */
public interface FriendListener {

	public void friendsAdded(Collection<String> user);

	public void friendsDeleted(Collection<String> user);

	/**
	 * @param user 联系人jid
	 * @param presence 是否在线
	 * @param status 在线状态信息
	 */
	public void presenceChanged(String user, boolean presence, String status);
}
