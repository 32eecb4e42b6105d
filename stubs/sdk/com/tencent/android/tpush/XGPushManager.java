// Stand-in for the Tencent XG push SDK's XGPushManager. There is no push server to register
// with: the device token is made on this device once and kept, and the registration result goes
// to the app's own receivers as a feedback broadcast (see XGPushBaseReceiver).
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushManager {

	public static void registerPush(Context context) {
		SharedPreferences sp = context.getSharedPreferences("tpush", Context.MODE_PRIVATE);
		String token = sp.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("token", token).commit();
		}
		Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
		intent.setPackage(context.getPackageName());
		intent.putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK_TYPE, XGPushBaseReceiver.FEEDBACK_REGISTER);
		intent.putExtra("error_code", XGPushBaseReceiver.SUCCESS);
		intent.putExtra("token", token);
		context.sendBroadcast(intent);
	}
}
