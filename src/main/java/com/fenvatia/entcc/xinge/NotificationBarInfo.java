/*
 * Adds a stored id to the shared notification-bar info; the same id is also passed to the parent
 * constructor.
 */
package com.fenvatia.entcc.xinge;

/**
 * 企业通知在通知栏上的一条：内容同文档端的通知，另带通知 id（同 id 再发会替换）
 */
public class NotificationBarInfo extends com.fenvatia.aipim.d.xinge.NotificationBarInfo {

	private static final long serialVersionUID = 1L;

	/**
	 * Kept in this class as well, so getId reads it without depending on the parent's fields.
	 */
	private int id;

	public NotificationBarInfo(int id, String tickerText, String contentTitle, String contentText, String logoUrl) {
		super(id, tickerText, contentTitle, contentText, logoUrl);
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
