// Stand-in for the Tencent XG push SDK's XGPushShowedResult: a notification the push service
// showed, read from the extras of the feedback broadcast.
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushShowedResult {
	private long msgId;
	private String title;
	private String content;
	private int notificationActionType;
	private String activity;

	XGPushShowedResult(Intent intent) {
		msgId = intent.getLongExtra("msg_id", 0);
		title = intent.getStringExtra("title");
		content = intent.getStringExtra("content");
		notificationActionType = intent.getIntExtra("notification_action_type", 0);
		activity = intent.getStringExtra("activity");
	}

	public long getMsgId() {
		return msgId;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public int getNotificationActionType() {
		return notificationActionType;
	}

	public String getActivity() {
		return activity;
	}
}
