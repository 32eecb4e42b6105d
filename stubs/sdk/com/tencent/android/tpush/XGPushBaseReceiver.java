// Stand-in for the Tencent XG push SDK's XGPushBaseReceiver (com.tencent.android.tpush), which no
// registry serves. No push server reaches this machine: a broadcast to the app's receiver stands
// for a delivered push. ACTION_PUSH_MESSAGE carries a pass-through text message (String extras
// "title", "content", "custom_content") and becomes onTextMessage. ACTION_FEEDBACK carries a
// result, picked by the int extra "feedback_type" (FEEDBACK_*), and becomes the matching callback;
// its other extras, as each result needs: int "error_code" (default SUCCESS), String "token",
// "tag_name", "title", "content", "custom_content", "activity", long "msg_id", "action_type"
// (XGPushClickedResult.NOTIFACTION_*_TYPE) and int "notification_action_type".
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
	public static final int SUCCESS = 0;

	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

	public static final String EXTRA_FEEDBACK_TYPE = "feedback_type";
	public static final int FEEDBACK_REGISTER = 1;
	public static final int FEEDBACK_UNREGISTER = 2;
	public static final int FEEDBACK_SET_TAG = 3;
	public static final int FEEDBACK_DELETE_TAG = 4;
	public static final int FEEDBACK_CLICKED = 5;
	public static final int FEEDBACK_SHOWED = 6;

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt);

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (ACTION_PUSH_MESSAGE.equals(action)) {
			onTextMessage(context, new XGPushTextMessage(intent));
		} else if (ACTION_FEEDBACK.equals(action)) {
			int errorCode = intent.getIntExtra("error_code", SUCCESS);
			String tagName = intent.getStringExtra("tag_name");
			switch (intent.getIntExtra(EXTRA_FEEDBACK_TYPE, 0)) {
			case FEEDBACK_REGISTER:
				onRegisterResult(context, errorCode, new XGPushRegisterResult(intent));
				break;
			case FEEDBACK_UNREGISTER:
				onUnregisterResult(context, errorCode);
				break;
			case FEEDBACK_SET_TAG:
				onSetTagResult(context, errorCode, tagName);
				break;
			case FEEDBACK_DELETE_TAG:
				onDeleteTagResult(context, errorCode, tagName);
				break;
			case FEEDBACK_CLICKED:
				onNotifactionClickedResult(context, new XGPushClickedResult(intent));
				break;
			case FEEDBACK_SHOWED:
				onNotifactionShowedResult(context, new XGPushShowedResult(intent));
				break;
			default:
				break;
			}
		}
	}
}
