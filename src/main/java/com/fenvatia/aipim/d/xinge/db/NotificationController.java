/*
 * Stores push notifications in one SQLite table through a process-wide singleton built on the
 * application context. Writes go through toValues and reads through query, which maps each row
 * back into an object from newNotification and sorts by _id descending, so the last inserted row
 * comes first. Every public data method is synchronized on the helper, so calls within the process
 * run one at a time. Subclasses reuse the same schema under another file name through the
 * protected constructor.
 */
package com.fenvatia.aipim.d.xinge.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 推送通知的本地存储（SQLite），最新的在前。com.fenvatia.entcc.xinge.db.NotificationController
 * 用它存企业通知，放在另一个数据库文件里。
 */
public class NotificationController extends SQLiteOpenHelper {
	private static final String DB_NAME = "aipim_notification.db";
	private static final int DB_VERSION = 1;
	private static final String TB_NOTIFICATION = "notification";

	private static NotificationController instance;

	protected NotificationController(Context context, String dbName) {
		super(context, dbName, null, DB_VERSION);
	}

	public static synchronized NotificationController getInstance(Context context) {
		if (instance == null) {
			// The application context keeps this long-lived singleton from holding an Activity;
			// later calls with any context get the same instance.
			instance = new NotificationController(context.getApplicationContext(), DB_NAME);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TB_NOTIFICATION + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "msg_id INTEGER,title TEXT,content TEXT,activity TEXT,action_type INTEGER,"
				+ "update_time TEXT,uuid TEXT,generate_time INTEGER,is_read INTEGER)");
	}

	/**
	 * With DB_VERSION at 1 nothing runs here; raising the version leaves the existing table as it
	 * is unless upgrade steps are added here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 读出的记录用这个类型，子类可换成 XGNotification 的子类
	 */
	protected XGNotification newNotification() {
		return new XGNotification();
	}

	/**
	 * 新增一条，保存后 notification 的 id 为新记录的 id
	 */
	public synchronized void save(XGNotification notification) {
		// insert returns -1 when the row cannot be written, and that -1 is then stored as the
		// notification's id.
		long id = getWritableDatabase().insert(TB_NOTIFICATION, null, toValues(notification));
		notification.setId(id);
	}

	/**
	 * 按 id 改写整条记录
	 */
	public synchronized void update(XGNotification notification) {
		// Every column except _id is rewritten from the object, so fields left unset overwrite
		// stored values; an id with no matching row changes nothing.
		getWritableDatabase().update(TB_NOTIFICATION, toValues(notification), "_id = ?",
				new String[] { String.valueOf(notification.getId()) });
	}

	public synchronized List<XGNotification> findAll() {
		return query(null, null);
	}

	/**
	 * 没有该 uuid 时为 null
	 */
	public synchronized XGNotification findByUUId(String uuid) {
		// uuid is not unique in the schema, so when several rows share it the newest one (highest
		// _id) is returned, since query sorts descending.
		List<XGNotification> list = query("uuid = ?", new String[] { uuid });
		return list.isEmpty() ? null : list.get(0);
	}

	public synchronized int getUnReadCount() {
		// toValues stores is_read as 1 or 0; only rows whose flag is 0 are counted.
		Cursor c = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TB_NOTIFICATION + " WHERE is_read = ?",
				new String[] { "0" });
		try {
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}

	private List<XGNotification> query(String where, String[] args) {
		List<XGNotification> list = new ArrayList<XGNotification>();
		// Null columns select every column, which the getColumnIndex calls below rely on; a NULL
		// in a number column reads back as 0.
		Cursor c = getReadableDatabase().query(TB_NOTIFICATION, null, where, args, null, null, "_id DESC");
		try {
			while (c.moveToNext()) {
				XGNotification n = newNotification();
				n.setId(c.getLong(c.getColumnIndex("_id")));
				n.setMsg_id(c.getLong(c.getColumnIndex("msg_id")));
				n.setTitle(c.getString(c.getColumnIndex("title")));
				n.setContent(c.getString(c.getColumnIndex("content")));
				n.setActivity(c.getString(c.getColumnIndex("activity")));
				n.setNotificationActionType(c.getInt(c.getColumnIndex("action_type")));
				n.setUpdate_time(c.getString(c.getColumnIndex("update_time")));
				n.setUuid(c.getString(c.getColumnIndex("uuid")));
				n.setGenerate_time(c.getLong(c.getColumnIndex("generate_time")));
				// Any stored value other than 1 reads back as unread.
				n.setRead(c.getInt(c.getColumnIndex("is_read")) == 1);
				list.add(n);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * _id is left out, so an insert gets a new key from AUTOINCREMENT and an update keeps the
	 * row's key.
	 */
	private ContentValues toValues(XGNotification n) {
		ContentValues values = new ContentValues();
		values.put("msg_id", n.getMsg_id());
		values.put("title", n.getTitle());
		values.put("content", n.getContent());
		values.put("activity", n.getActivity());
		values.put("action_type", n.getNotificationActionType());
		values.put("update_time", n.getUpdate_time());
		values.put("uuid", n.getUuid());
		values.put("generate_time", n.getGenerate_time());
		values.put("is_read", n.isRead() ? 1 : 0);
		return values;
	}
}
