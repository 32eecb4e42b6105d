// Stand-in for the Tencent XG push SDK's background service (com.tencent.android.tpush.service),
// which older systems start by hand. Pushes reach the app as broadcasts here (see
// XGPushBaseReceiver), so the service holds no connection and binds to nothing.
package com.tencent.android.tpush.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class XGPushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
