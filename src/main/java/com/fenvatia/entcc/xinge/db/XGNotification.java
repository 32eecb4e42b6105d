package com.fenvatia.entcc.xinge.db;

/**
 * 一条收到的企业通知（信鸽推送），字段同文档端的通知。notificationActionType 为 4 时 activity 是应用包名，为 5 时是网址
 */
public class XGNotification extends com.fenvatia.aipim.d.xinge.db.XGNotification {

	private static final long serialVersionUID = 1L;
}
