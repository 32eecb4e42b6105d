// Stand-in for the Tencent XG push SDK's XGPushClickedResult: what happened to a shown
// notification (opened or cleared), read from the extras of the feedback broadcast.
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushClickedResult {
	public static final long NOTIFACTION_CLICKED_TYPE = 0;
	public static final long NOTIFACTION_DELETED_TYPE = 2;

	private long actionType;
	private String customContent;

	XGPushClickedResult(Intent intent) {
		actionType = intent.getLongExtra("action_type", NOTIFACTION_CLICKED_TYPE);
		customContent = intent.getStringExtra("custom_content");
	}

	public long getActionType() {
		return actionType;
	}

	public String getCustomContent() {
		return customContent;
	}

	@Override
	public String toString() {
		return "XGPushClickedResult [actionType=" + actionType + ", customContent=" + customContent + "]";
	}
}
