/*
 * Receives Tencent XG push callbacks. Pass-through text messages drive the main flow:
 * onTextMessage parses the body as JSON and reads logoUrl, and loadWebLogo fetches that logo on a
 * background thread. dealCommand then runs on the main thread: it picks the localized title and
 * content, shows a notification through XinGeUtil.showNotification and saves an XGNotification
 * record under a fresh UUID. The UUID travels in the notification's broadcast, which lets
 * NotificationListenerReceiver find the record when the notification is tapped. Notifications
 * displayed by the SDK itself are recorded in onNotifactionShowedResult; the other callbacks only
 * log.
 */
package com.fenvatia.aipim.d.xinge;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.fenvatia.aipim.d.xinge.db.NotificationController;
import com.fenvatia.aipim.d.xinge.db.XGNotification;
import com.fenvatia.aipim.m.util.SystemUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageReceiver extends XGPushBaseReceiver {
    public static final String LogTag = "TPushReceiver";


    // 通知展示
    @Override
    public void onNotifactionShowedResult(Context context,
                                          XGPushShowedResult notifiShowedRlt) {
        Log.d(LogTag, "aaaaaaaaaaaaaaaa");
        if (context == null || notifiShowedRlt == null) {
            return;
        }
        // Stores the shown notification's id, text, action type and target activity, stamped with
        // local time as yyyy-MM-dd HH:mm:ss, into the same store that XinGeUtil.getAllNotification
        // reads.
        XGNotification notific = new XGNotification();
        notific.setMsg_id(notifiShowedRlt.getMsgId());
        notific.setTitle(notifiShowedRlt.getTitle());
        notific.setContent(notifiShowedRlt.getContent());
        notific.setNotificationActionType(notifiShowedRlt.getNotificationActionType());
        notific.setActivity(notifiShowedRlt.getActivity());
        notific.setUpdate_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(Calendar.getInstance().getTime()));
        NotificationController.getInstance(context).save(notific);
    }

    @Override
    public void onUnregisterResult(Context context, int errorCode) {
        if (context == null) {
            return;
        }
        String text = "";
        // Any code other than SUCCESS is appended to the logged text.
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = "反注册成功";
        } else {
            text = "反注册失败" + errorCode;
        }
        Log.d(LogTag, text);

    }

    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = "\"" + tagName + "\"设置成功";
        } else {
            text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
        }
        Log.d(LogTag, text);

    }

    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
        if (context == null) {
            return;
        }
        String text = "";
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = "\"" + tagName + "\"删除成功";
        } else {
            text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
        }
        Log.d(LogTag, text);

    }

    // 通知点击回调 actionType=2为该消息被清除，actionType=0为该消息被打开
    @Override
    public void onNotifactionClickedResult(Context context,
                                           XGPushClickedResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        // Any other action type leaves text empty, so an empty line is logged at the end.
        if (message.getActionType() == XGPushClickedResult.NOTIFACTION_CLICKED_TYPE) {
            // 通知在通知栏被点击
            text = "通知被打开 :" + message;

        } else if (message.getActionType() == XGPushClickedResult.NOTIFACTION_DELETED_TYPE) {
            // 通知被清除
            text = "通知被清除 :" + message;
        }
        // 获取自定义key-value
        String customContent = message.getCustomContent();
        // Only the "key" entry of the custom JSON is read, and it is only logged; malformed JSON
        // is printed and otherwise ignored.
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                // key为前台配置的key
                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                    Log.d(LogTag, "get custom value:" + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d(LogTag, text);
    }

    @Override
    public void onRegisterResult(Context context, int errorCode,
                                 XGPushRegisterResult message) {
        if (context == null || message == null) {
            return;
        }
        String text = "";
        if (errorCode == XGPushBaseReceiver.SUCCESS) {
            text = message + "注册成功";
            // 在这里拿token
            message.getToken();
        } else {
            text = message + "注册失败，错误码：" + errorCode;
        }
        Log.d(LogTag, text);
    }

    // 消息透传
    @Override
    public void onTextMessage(Context context, final XGPushTextMessage message) {
        Log.d(LogTag, "bbbbbbbbbbbbbb");

        // 获取消息内容
        String text = "收到消息:" + message.toString();
        // 获取自定义key-value
        String customContent = message.getCustomContent();
        if (customContent != null && customContent.length() != 0) {
            try {
                JSONObject obj = new JSONObject(customContent);
                // key为前台配置的key
                if (!obj.isNull("key")) {
                    String value = obj.getString("key");
                    Log.d(LogTag, "get custom value:" + value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Log.d(LogTag, text);

        // The body must be a JSON object with a logoUrl string; invalid JSON or a missing logoUrl
        // throws JSONException, which is logged, and nothing is shown.
        String jsonStr = message.getContent().trim();

        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(jsonStr);


            // An empty logoUrl makes loadWebLogo do nothing, so a message without a logo produces
            // no notification.
            String logoURL = jsonObj.getString("logoUrl").trim();
            loadWebLogo(logoURL, context, jsonObj);

        } catch (JSONException e) {
            Log.e(LogTag, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Expects jsonObj to hold a command string and an array keyed by the system language code,
     * falling back to the "default" array; only the first element's title and content are used.
     * The same uuid goes to the notification bar entry and to the saved record, which links a
     * later tap back to this record.
     */
    private void dealCommand(JSONObject jsonObj, Context context, String logoUrl, Bitmap logoBitmap) {
        String uuid = UUID.randomUUID().toString();
        String curLan = SystemUtil.getCurrentSystemLanguage().trim();
        JSONArray titleAndContent;
        try {
            titleAndContent = jsonObj.getJSONArray(curLan);
        } catch (JSONException e) {
            try {
                titleAndContent = jsonObj.getJSONArray("default");
            } catch (JSONException e1) {
                Log.e(LogTag, "解析json出错");
                e1.printStackTrace();
                return;
            }
        }
        try {
            String command = jsonObj.getString("command");

            String title = titleAndContent.getJSONObject(0).getString("title");
            String content = titleAndContent.getJSONObject(0).getString("content");

            NotificationBarInfo notificationBarInfo = new NotificationBarInfo(
                    new Random().nextInt(10000), title, title, content,
                    logoUrl);
            notificationBarInfo.setUuid(uuid);
            notificationBarInfo.setCommand(command);
            // 显示通知栏
            XinGeUtil.showNotification(context, notificationBarInfo, logoBitmap);

            // The record is saved only after the notification is shown, so a JSON error below
            // leaves a shown notification whose tap finds no stored record.
            XGNotification notific = new XGNotification();
            notific.setTitle(title);
            notific.setContent(content);
            notific.setUuid(uuid);

            // The action type and activity hold what the tap handler needs. A market link stores 4
            // with the package name from the top-level object; a web link stores 5 with the
            // httpUrl from the localized entry. Other commands set neither.
            if (command.equals("command_open_market")) {
                notific.setNotificationActionType(4);
                String packageName = jsonObj.getString("packageName");
                notific.setActivity(packageName);
            } else if (command.equals("command_open_url")) {
                notific.setNotificationActionType(5);
                String url = titleAndContent.getJSONObject(0).getString("httpUrl");
                notific.setActivity(url);
            }
            notific.setUpdate_time(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    .format(Calendar.getInstance().getTime()));
            notific.setGenerate_time(System.currentTimeMillis());
            NotificationController.getInstance(context).save(notific);

        } catch (JSONException e) {
            Log.e(LogTag, "解析json出错");
            e.printStackTrace();
        }

    }

    /**
     * 加载远程logo
     */
    private void loadWebLogo(final String logoUrl, final Context context, final JSONObject jsonObj) {
        if (!TextUtils.isEmpty(logoUrl)) {
            new AsyncTask<Object, Object, Object>() {

                boolean isDone = false;
                Bitmap logoBitmap;

                @Override
                protected Object doInBackground(Object... params) {
                    try {
                        logoBitmap = ImageUtil.getImage(logoUrl);
                        isDone = true;

                    } catch (Exception e) {
                        isDone = false;
                        Log.e(LogTag, "载入logo出错");
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Object result) {
                    super.onPostExecute(result);
                    if (isDone && logoBitmap != null)
                        dealCommand(jsonObj, context, logoUrl, logoBitmap);
                }
            }.execute();
        }
    }
}
