/*
 * Carries the text of one notification bar entry plus the uuid and command to run when it is
 * tapped; the constructor sets the display fields, and uuid and command are set afterwards.
 */
package com.fenvatia.aipim.d.xinge;

import java.io.Serializable;

/**
 * 通知栏上一条通知的内容，以及点击后要执行的命令。可放进 Intent 传递。
 */
public class NotificationBarInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * id, tickerText and logoUrl are stored by the constructor but have no getters in this class.
	 */
	private int id;
	private String tickerText;
	private String contentTitle;
	private String contentText;
	private String logoUrl;
	private String uuid;
	private String command;

	public NotificationBarInfo(int id, String tickerText, String contentTitle, String contentText, String logoUrl) {
		this.id = id;
		this.tickerText = tickerText;
		this.contentTitle = contentTitle;
		this.contentText = contentText;
		this.logoUrl = logoUrl;
	}

	public String getContentTitle() {
		return contentTitle;
	}

	public String getContentText() {
		return contentText;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}
}
