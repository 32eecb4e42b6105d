/*
 * Singleton over one Store, a subclass of the shared notification controller that is bound to its
 * own database file. Store overrides newNotification so that notifications are created as this
 * package's XGNotification, and findAll relies on that to cast each element.
 */
package com.fenvatia.entcc.xinge.db;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业通知的本地存储：用文档端的通知存储，放在自己的数据库文件里。新存的通知未读，打开通知中心后记为已读
 */
public class NotificationController {

	private static final String DB_NAME = "entcc_notification.db";

	private static NotificationController instance;
	private Store store;

	private NotificationController(Context context) {
		// The application context is held, so the singleton does not keep an activity alive.
		store = new Store(context.getApplicationContext());
	}

	/**
	 * Synchronized so that concurrent first calls create a single instance; the context argument
	 * of later calls is ignored.
	 */
	public static synchronized NotificationController getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationController(context);
		}
		return instance;
	}

	public void save(XGNotification notification) {
		store.save(notification);
	}

	/**
	 * 按 id 改写整条记录（例如记为已读）
	 */
	public void update(XGNotification notification) {
		store.update(notification);
	}

	/**
	 * 全部通知，新的在前
	 */
	public List<XGNotification> findAll() {
		List<XGNotification> list = new ArrayList<XGNotification>();
		for (com.fenvatia.aipim.d.xinge.db.XGNotification n : store.findAll()) {
			// The cast depends on Store.newNotification supplying this package's XGNotification
			// type.
			list.add((XGNotification) n);
		}
		return list;
	}

	public int getUnReadCount() {
		return store.getUnReadCount();
	}

	private static class Store extends com.fenvatia.aipim.d.xinge.db.NotificationController {

		Store(Context context) {
			super(context, DB_NAME);
		}

		@Override
		protected XGNotification newNotification() {
			return new XGNotification();
		}
	}
}
