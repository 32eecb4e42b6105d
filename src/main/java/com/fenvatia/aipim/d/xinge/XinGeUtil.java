/*
 * Static helpers around the XG push SDK. They register the device, read custom key-value data from
 * a clicked result and list stored notifications. They also post a status-bar notification whose
 * tap is routed to NotificationListenerReceiver, format a time and open a store listing.
 */
package com.fenvatia.aipim.d.xinge;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.tencent.android.tpush.XGPro;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;
import com.fenvatia.aipim.d.xinge.db.NotificationController;
import com.fenvatia.aipim.d.xinge.db.XGNotification;
import com.fenvatia.entcc.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class XinGeUtil {

	/**
	 * A failure to enable XG Pro is logged, and push registration still goes ahead.
	 */
	public static final void register(Context context) {
		try {
			XGPro.enableXGPro(context, true);
		} catch (Exception err) {
			Log.e("TPush", "开启信鸽Pro失败", err);

		}
		XGPushManager.registerPush(context);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			// 开启信鸽的后台常驻服务
			// 3.0以下版本才会用该服务，以上版本会走系统服务，完成推送消息UI展示。
			Intent service = new Intent(context, XGPushService.class);

			try {
				context.startService(service);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static final HashMap<String, String> getPushData(
			XGPushClickedResult data) {
		// Returns null only for a null result; empty or malformed custom content gives an empty
		// map. Keys are trimmed, so two keys that differ only in surrounding spaces collide, and
		// one value overwrites the other.
		if (data == null) {
			return null;
		}
		HashMap<String, String> result = new HashMap<String, String>();
		String customContent = data.getCustomContent();
		if (customContent != null && customContent.length() != 0) {
			try {
				JSONObject jsonObj = new JSONObject(customContent);
				Iterator<String> it = jsonObj.keys();
				while (it.hasNext()) {
					String rawKey = it.next().toString();
					String value = jsonObj.getString(rawKey);
					result.put(rawKey.trim(), value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * 获取所有message.
	 * 
	 * @return list of msg
	 */
	public static final List<XGNotification> getAllNotification(Context context) {
		return NotificationController.getInstance(context).findAll();
	}

	/**
	 * The uuid and command extras are what NotificationListenerReceiver needs to look up the
	 * stored record.
	 */
	public static void showNotification(final Context context,
			NotificationBarInfo notificationBarInfo, Bitmap logoBitmap) {

		Intent intent = new Intent(context, NotificationListenerReceiver.class);
		intent.setAction(NotificationListenerReceiver.ACTION_NOTIFICATION);
		intent.putExtra("command", notificationBarInfo.getCommand());
		intent.putExtra("uuid", notificationBarInfo.getUuid());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// A random request code from 0 to 9999 keeps the PendingIntents of different messages
		// apart; if two codes collide, FLAG_UPDATE_CURRENT replaces the older intent's extras with
		// these.
		int code = new Random().nextInt(10000);
		PendingIntent mPI = PendingIntent.getBroadcast(context, code, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notif = new Notification(R.drawable.icon,
				context.getString(R.string.d_tip_title),
				System.currentTimeMillis());
		// Auto-cancel removes the notification once tapped; the fixed id 0 passed to notify means
		// each new notification replaces the previous one.
		notif.flags = Notification.FLAG_AUTO_CANCEL;
		CharSequence contentTitle = context.getString(R.string.app_name);
		CharSequence contentText = notificationBarInfo
				.getContentText();
		notif.setLatestEventInfo(context, contentTitle, contentText, mPI);
		notificationManager.notify(0, notif);
	}

	/**
	 * Formats the time as 24-hour hours and minutes in the device's default time zone, e.g.
	 * "13:05".
	 */
	public static String getSystemTimeText(long time) {
		SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
		return sf.format(new Date(time));
	}

	/**
	 * There is no exception handling here, so on a device without a market app startActivity
	 * throws to the caller. The intent carries FLAG_ACTIVITY_NEW_TASK so that a non-activity
	 * context can start it.
	 */
	public static void gotoMarketToComment(Context context, String packageName) {
		Uri uri = Uri.parse("market://details?id=" + packageName);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
