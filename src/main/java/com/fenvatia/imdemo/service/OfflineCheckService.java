/*
 * Checks the XMPP connection every 30 seconds on a daemon Timer. When the account is marked online
 * but the connection is no longer connected and authenticated, it marks the account offline and
 * stores the need for automatic reconnection. It then broadcasts a status message and an
 * auto-connection request to MainActivity.
 */
package com.fenvatia.imdemo.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.util.FenvatiaLog;
import com.fenvatia.imdemo.util.NetWorkUtil;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.XMPPConnection;

/**
 * 离线检测：定时检查 XMPP 连接，标为在线却已断开时改为离线，通知主界面并要求重连
 */
public class OfflineCheckService extends Service {
	private static final String TAG = "OfflineCheckService";
	/**
	 * 检测间隔 30 秒
	 */
	private static final long PERIOD = 30 * 1000;

	private Timer timer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A repeated start reuses the existing timer, so one polling task runs per service
		// instance. The first check runs one PERIOD after start.
		if (timer == null) {
			timer = new Timer(true);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					checkOffline();
				}
			}, PERIOD, PERIOD);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}

	private void checkOffline() {
		// 用户已退出，或本来就是离线（正在登录或重连）时不处理
		if (SharedPreferenceUtil.getBooleanValue(SharedPreferenceUtil.KEY_FLAG_LOGINOUT)
				|| IMApplication.MyAccountStatus != 0) {
			return;
		}
		XMPPConnection connection = IMManager.getImManager().getXMPPConnection();
		if (connection != null && connection.isConnected() && connection.isAuthenticated()) {
			return;
		}
		FenvatiaLog.d(TAG, "连接已断开");
		IMApplication.MyAccountStatus = 1;
		SharedPreferenceUtil.saveBooleanValue(SharedPreferenceUtil.KEY_NEED_AUTO_CONNECTION, true);
		Intent intent = new Intent(MainActivity.ConnectionBroadCastReceiver.CONNECTION_STATUS_ACTION);
		// The message tells the user whether reconnection is pending or the network itself is
		// down. The auto-connection request is sent in both cases.
		if (NetWorkUtil.isNetworkConnectionActive(this)) {
			intent.putExtra(MainActivity.TAG_MESSAGE, getString(R.string.main_activity_reconnect));
		} else {
			intent.putExtra(MainActivity.TAG_MESSAGE, getString(R.string.main_activity_no_active_network));
		}
		sendBroadcast(intent);
		sendBroadcast(new Intent(MainActivity.ConnectionBroadCastReceiver.AUTO_CONNECTION_ACTION));
	}
}
