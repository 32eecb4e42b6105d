// Stand-in for the Tencent XG push SDK's XGPushTextMessage: a pass-through message, read from the
// extras of the broadcast that delivers it (see XGPushBaseReceiver).
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushTextMessage {
	private String title;
	private String content;
	private String customContent;

	XGPushTextMessage(Intent intent) {
		title = intent.getStringExtra("title");
		content = intent.getStringExtra("content");
		customContent = intent.getStringExtra("custom_content");
	}

	public String getContent() {
		return content;
	}

	public String getCustomContent() {
		return customContent;
	}

	@Override
	public String toString() {
		return "XGPushTextMessage [title=" + title + ", content=" + content + ", customContent=" + customContent + "]";
	}
}
