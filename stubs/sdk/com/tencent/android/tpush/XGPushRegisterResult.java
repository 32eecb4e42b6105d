// Stand-in for the Tencent XG push SDK's XGPushRegisterResult: the device token a registration
// gave, read from the extras of the feedback broadcast.
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushRegisterResult {
	private String token;

	XGPushRegisterResult(Intent intent) {
		token = intent.getStringExtra("token");
	}

	public String getToken() {
		return token;
	}

	@Override
	public String toString() {
		return "XGPushRegisterResult [token=" + token + "]";
	}
}
