/*
 * A plain serializable bean for one notification row; each field has a getter and setter and
 * matches a column that NotificationController reads and writes.
 */
package com.fenvatia.aipim.d.xinge.db;

import java.io.Serializable;

/**
 * 本地保存的一条推送通知。notificationActionType 为 4 时 activity 存应用包名，为 5 时存网址。
 */
public class XGNotification implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * id is the local row key, 0 until NotificationController.save sets it from the insert result;
	 * msg_id is a separate value kept in its own column.
	 */
	private long id;
	private long msg_id;
	private String title;
	private String content;
	private String activity;
	private int notificationActionType;
	private String update_time;
	private String uuid;
	/**
	 * generate_time is a long and update_time a String, matching the INTEGER and TEXT columns they
	 * are stored in.
	 */
	private long generate_time;
	/**
	 * Stored as the integer 1 for true and 0 for false.
	 */
	private boolean read;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getMsg_id() {
		return msg_id;
	}

	public void setMsg_id(long msg_id) {
		this.msg_id = msg_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getActivity() {
		return activity;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public int getNotificationActionType() {
		return notificationActionType;
	}

	public void setNotificationActionType(int notificationActionType) {
		this.notificationActionType = notificationActionType;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public long getGenerate_time() {
		return generate_time;
	}

	public void setGenerate_time(long generate_time) {
		this.generate_time = generate_time;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
