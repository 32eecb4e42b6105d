/*
 * Static helpers around the XG push SDK and the Android notification bar. register enables XGPro,
 * registers the device, and starts the push service by hand below Honeycomb. getPushData flattens
 * a clicked notification's custom JSON into a map. showNotification posts a status-bar entry whose
 * tap arrives as a broadcast at NotificationListenerReceiver. The remaining helpers read stored
 * notifications, format a time and open a market page.
 */
package com.fenvatia.entcc.xinge;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import com.tencent.android.tpush.XGPro;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;
import com.fenvatia.entcc.R;
import com.fenvatia.entcc.xinge.db.NotificationController;
import com.fenvatia.entcc.xinge.db.XGNotification;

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
	 * 注册信鸽推送服务
	 * 
	 * @param context
	 */
	public static final void register(Context context) {
		try {
			// A failure here is swallowed, so push registration still proceeds.
			XGPro.enableXGPro(context, true);
		} catch (Exception e) {}
		XGPushManager.registerPush(context);
		// 低版本系统手动启动推送服务
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			Intent service = new Intent(context, XGPushService.class);
			try {
				context.startService(service);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 从通知中获取自定义数据
	 * @param data
	 * @return
	 */
	public static final HashMap<String, String> getPushData(XGPushClickedResult data) {
		// Returns null for null input. For absent or empty custom content it returns an empty map;
		// after a JSON error, entries read so far stay in the map.
		if (data == null) {
			return null;
		}

		HashMap<String, String> ret = new HashMap<String, String>();
		// 获取自定义key-value
		String customContent = data.getCustomContent();
		if (customContent != null && customContent.length() != 0) {
			try {
				JSONObject jsonObj = new JSONObject(customContent);
				for (Iterator<?> iter = jsonObj.keys(); iter.hasNext();) {
					// Keys are trimmed for the returned map; the value is read with the
					// original key.
					String rawKey = iter.next().toString();
					String key = rawKey.trim();
					String value = jsonObj.getString(rawKey);
					// If two raw keys trim to the same text, the one iterated later replaces the
					// earlier in the HashMap.
					ret.put(key, value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}
	/**
	 * 查询所有通知
	 * @param context
	 * @return
	 */
	public static final List<XGNotification> getAllNotification(Context context){
		return NotificationController.getInstance(context).findAll();
	}
	/**
	 * 显示通知栏
	 * @param context
	 * @param notificationBarInfo 消息bean
	 */
	public static void showNotification(Context context,NotificationBarInfo notificationBarInfo,Bitmap logoBitmap){
		Intent intent = new Intent(context, NotificationListenerReceiver.class);
		intent.setAction(NotificationListenerReceiver.ACTION_NOTIFICATION);
        intent.putExtra("command", notificationBarInfo.getCommand());
        intent.putExtra("uuid", notificationBarInfo.getUuid());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Each call uses a random request code below 10000. Together with FLAG_UPDATE_CURRENT, a
        // PendingIntent that matches an earlier one on request code and intent gets its extras
        // replaced, while others keep their own command and uuid.
        PendingIntent mPI = PendingIntent.getBroadcast(context, new Random().nextInt(10000), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notif = new Notification(R.drawable.ic_launcher_36, context.getString(R.string.main_activity_session_dialog_title), System.currentTimeMillis());
        // FLAG_AUTO_CANCEL removes the entry from the bar once it is tapped.
        notif.flags = Notification.FLAG_AUTO_CANCEL;
        CharSequence contentTitle = context.getString(R.string.app_name);
        CharSequence contentText = notificationBarInfo.getContentText();
		notif.setLatestEventInfo(context, contentTitle, contentText, mPI);
        // Posting again with an id already on screen replaces that entry instead of adding one.
        notificationManager.notify(notificationBarInfo.getId(), notif);
    }
	
	

	
	
	/**
	 * Formats only hours and minutes in 24-hour form in the device's default time zone; the date
	 * part is dropped.
	 */
	public static String getSystemTimeText(long timeMillis) {
		SimpleDateFormat sf = new SimpleDateFormat("HH:mm");
		return sf.format(new Date(timeMillis));
	}
	/**
	 * 进入应用商店评论
	 * 
	 * @param context
	 * @param packageName 应用的包名
	 */
	public static void gotoMarketToComment(Context context,String packageName ) {
		// 直接进入到应用的评论
		Uri uri = Uri.parse("market://details?id="+packageName);
		// FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context. startActivity throws
		// ActivityNotFoundException when no installed app handles market: links.
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(goToMarket);
	}
}
