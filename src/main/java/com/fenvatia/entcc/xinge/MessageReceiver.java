/*
 * Receives callbacks from the XG push SDK. When a notification is shown, it is stored as an
 * XGNotification with a fresh UUID and a timestamp. A pass-through text message is parsed as JSON
 * and its logoUrl is downloaded on an AsyncTask. Only when a bitmap arrives does dealCommand pick
 * the localized title and content, post a status-bar notification through XinGeUtil and save a
 * matching record. It then refreshes the unread count and, 500 ms later, broadcasts the
 * notice-received action. The register, unregister, tag and click callbacks only build local text
 * or read the custom "key".
 */
package com.fenvatia.entcc.xinge;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.fenvatia.entcc.xinge.db.NotificationController;
import com.fenvatia.entcc.xinge.db.XGNotification;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.util.SystemUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信鸽推送回调接收器
 */
public class MessageReceiver extends XGPushBaseReceiver {
	public static final String LogTag = "TPushReceiver";

	
	// 通知展示
	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult notifiShowedRlt) {
		if (context == null || notifiShowedRlt == null) {
			return;
		}
		String uuid = UUID.randomUUID().toString();
		
		XGNotification notific=new XGNotification();
		notific.setMsg_id(notifiShowedRlt.getMsgId());
		notific.setTitle(notifiShowedRlt.getTitle());
		notific.setContent(notifiShowedRlt.getContent());
		notific.setNotificationActionType(notifiShowedRlt.getNotificationActionType());
		notific.setActivity(notifiShowedRlt.getActivity());
		notific.setUuid(uuid);
		// update_time is stored as yyyy-MM-dd HH:mm:ss text; no generate_time is set on this path,
		// unlike dealCommand.
		notific.setUpdate_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()));
		NotificationController.getInstance(context).save(notific);
	}

	
	
	
	
	
	// 反注册
	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode != 0) {
			text = "反注册失败" + errorCode;
		}
	}

	
	
	
	// 标签
	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"设置成功";
		} else {
			text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}
	}

	
	
	
	
	// 标签
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"删除成功";
		} else {
			text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
		}
	}

	
	
	
	
	
	// 通知点击回调
	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
			text = "通知被打开 :" + message;
		} else if (message.getActionType() == XGPushClickedResult.NOTIFACTION_DELETED_TYPE) {
			text = "通知被清除 :" + message;
		}
		
		// 获取自定义key-value
		String customContent = message.getCustomContent();
		// Custom content is optional JSON; a parse error is printed and the callback returns
		// normally.
		if (customContent != null && customContent.length() != 0) {
			try {
				JSONObject obj = new JSONObject(customContent);
				// key为前台配置的key
				if (!obj.isNull("key")) {
					String value = obj.getString("key");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	
	
	
	
	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = message + "注册成功";
			message.getToken();
		} else {
			text = message + "注册失败，错误码：" + errorCode;
		}

	}

	
	
	
	
	
	// 消息透传
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		String text = "收到消息:" + message.toString();
		// 获取自定义key-value
		String customContent = message.getCustomContent();
		if (customContent != null && customContent.length() != 0) {
			try {
				JSONObject obj = new JSONObject(customContent);
				// key为前台配置的key
				if (!obj.isNull("key")) {
					String value = obj.getString("key");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
			// The message body must be a JSON object with a logoUrl string; if it fails to parse
			// or lacks that key, the exception is printed and nothing is shown or saved.
			String jsonStr = message.getContent();
			jsonStr = jsonStr.trim();
			try {
				JSONObject jsonObj = new JSONObject(jsonStr);
				String logoURL = jsonObj.getString("logoUrl");
				logoURL = logoURL.trim();
				// With an empty logoUrl, loadWebLogo does nothing, so no notification follows.
				loadWebLogo(logoURL, context, jsonObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	}
	
	/**
	 * 根据后台处理命令 做出对应措施
	 * 
	 * @param jsonObj
	 * @param context
	 * @param logoBitmap 
	 * @param logoUrl 
	 */
	private void dealCommand(JSONObject jsonObj, final Context context, final String logoUrl, Bitmap logoBitmap) {
		JSONArray titleAndContent;
		String uuid = UUID.randomUUID().toString();
		// Title and content are looked up under the current system language string as the key. If
		// that key is missing, the "default" array is used; if neither exists, the command is
		// dropped before anything is shown.
		String curLan = SystemUtil.getCurrentSystemLanguage().trim();
		try {
			titleAndContent = jsonObj.getJSONArray(curLan);
		} catch (JSONException e) {
			try {
				titleAndContent = jsonObj.getJSONArray("default");
			} catch (JSONException e1) {
				e1.printStackTrace();
				return;
			}
		}
		String activityName = null;
		try {
			// command is required; if it is missing, the JSONException skips the notification, the
			// record and the broadcast.
			String command = jsonObj.getString("command");
			// Only the first entry of the localized array is read.
			String title = titleAndContent.getJSONObject(0).getString("title");
			String content = titleAndContent.getJSONObject(0).getString("content");
			// A random number below 10000 is passed as the first constructor argument; title is
			// passed twice.
			NotificationBarInfo notificationBarInfo = new NotificationBarInfo(new Random().nextInt(10000), title, title, content, logoUrl);
			// The same uuid goes on the bar info and on the stored record, and showNotification
			// puts it in the tap intent's extras, so a tap can be matched to this record.
			notificationBarInfo.setUuid(uuid);

			notificationBarInfo.setCommand(command);

			XinGeUtil.showNotification(context, notificationBarInfo, logoBitmap);

			XGNotification notific=new XGNotification();
			notific.setTitle(title);
			notific.setContent(content);
			notific.setUuid(uuid);
			// command_open_market stores action type 4 with packageName, and command_open_url
			// stores type 5 with the localized httpUrl. Other commands keep the record's default
			// action type and activity. If packageName or httpUrl is missing, the notification has
			// already been posted, but nothing is saved.
			if (command.equals("command_open_market")) {
				notific.setNotificationActionType(4);
				String packageName = jsonObj.getString("packageName");
				notific.setActivity(packageName);
			}else if(command.equals("command_open_url")){
				notific.setNotificationActionType(5);
				activityName = titleAndContent.getJSONObject(0).getString("httpUrl");
				notific.setActivity(activityName);
			}
			notific.setUpdate_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime()));
			// generate_time holds epoch milliseconds, alongside the formatted update_time text.
			notific.setGenerate_time(System.currentTimeMillis());
			NotificationController.getInstance(context).save(notific);
			// The unread count is refreshed before the delayed broadcast.
			MainActivity.loadFenvaTiaNoticeUnReadCount(context);
			// new Handler() binds to the calling thread's looper. This runs from onPostExecute on
			// the main thread, so a looper exists, and listeners get the broadcast 500 ms later.
			new Handler().postDelayed(new Runnable() {  
				@Override  
				public void run() {  
					Intent i = new Intent();
					i.setAction("com.fenvatia.entcc.ACTION_ON_NOTICE_RECIEVE");
					context.sendBroadcast(i);
				}  
			}, 500);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载logo图片，成功后再处理命令
	 */
	private void loadWebLogo(final String logoUrl, final Context context, final JSONObject jsonObj) {
		if (!TextUtils.isEmpty(logoUrl)) {
			// The image download happens off the main thread; the command is handled in
			// onPostExecute back on it.
			new AsyncTask<Object, Object, Object>() {
				Bitmap logoBitmap;
				boolean isDone = false;

				@Override
				protected Object doInBackground(Object... params) {
					try {
						// Any exception from the download leaves isDone false.
						logoBitmap = ImageUtil.getImage(logoUrl);
						isDone = true;
					} catch (Exception e) {
						isDone = false;
					}
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					super.onPostExecute(result);
					// Both checks must pass, so a failed or null download drops the whole command,
					// and no notification or record is made.
					if (isDone && logoBitmap != null) {
						dealCommand(jsonObj, context, logoUrl, logoBitmap);
					}
				}
			}.execute();
		}
	}

}
