/*
 * Holds one row of the message list. Its natural ordering is by time, so sorting a list of
 * sessions puts the most recent first.
 */
package com.fenvatia.imdemo.controller.vo;

/**
 * 消息列表中的一个会话：单聊时 user_id 是对方账号（含 "@"），群聊时是群 id
 */
public class Session implements Comparable<Session> {
	private int id;
	private String user_id;
	private int unReadCount;
	private String lastMsgContent;
	private String name;
	private long time;

	/**
	 * 按最后消息时间倒序，最新的会话排在前面
	 */
	@Override
	public int compareTo(Session another) {
		// Uses comparisons instead of subtracting times, because a long difference cast to int
		// could overflow and flip the sign. For times 200 and 100, the session at 200 gets -1 and
		// sorts first; equal times give 0.
		return time > another.time ? -1 : (time == another.time ? 0 : 1);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}

	public String getLastMsgContent() {
		return lastMsgContent;
	}

	public void setLastMsgContent(String lastMsgContent) {
		this.lastMsgContent = lastMsgContent;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}
}
