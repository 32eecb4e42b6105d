/*
 * Handles the alarm broadcast registered by AlarmClockController. It starts the default
 * notification sound with vibration and reads the schedule extras. It then shows a toast with the
 * subject, followed by a second toast and a status-bar notification built from the type and
 * subject, given an intent for MainActivity. Any exception in this path is only logged with its
 * message.
 */
package com.fenvatia.imdemo.controller.clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.util.NotificationBarUtil;
import com.fenvatia.imdemo.util.FenvatiaLog;

import java.util.Random;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			FenvatiaLog.d("AlarmReceiver", "AlarmReceiver->onReceive start");
			// 响应默认的
			RingtoneController.playDefaultRingTone(context);
			// 获得提醒名称
			String scheduleSubject = intent.getStringExtra("scheduleSubject");
			String scheduleType = intent.getStringExtra("scheduleType");
			String scheduleNote = intent.getStringExtra("scheduleNote");
			// 弹出消息提醒
			Toast.makeText(
					context,
					context.getString(R.string.alarmreceiver_notice) + "->"
							+ scheduleSubject, Toast.LENGTH_LONG).show();
			// 通知栏提醒
			showNotification(context, scheduleSubject, scheduleType);

		} catch (Exception ex) {
			FenvatiaLog.d("AlarmReceiver异常->" + ex.getMessage());
		}
	}

	private void showNotification(Context mContext, String name, String type) {
		String sInfoFormat = mContext.getResources().getString(
				R.string.schedule_alarm_tips);
		// The format string takes the type first and the subject second.
		String sFinalInfo = String.format(sInfoFormat, type, name);
		Toast.makeText(mContext, sFinalInfo, Toast.LENGTH_LONG).show();
		Intent gotoMainActivityIntent = new Intent(mContext, MainActivity.class);
		// 设置通知
		NotificationBarUtil mNotificationBarUtil = new NotificationBarUtil(
				mContext, R.drawable.ic_launcher);
		NotificationBarUtil.NotificationBarInfo nbi = mNotificationBarUtil.new NotificationBarInfo(
				new Random().nextInt(10000), mContext.getString(R.string.schedule),
				mContext.getString(R.string.schedule), sFinalInfo,
				R.drawable.ic_launcher);
		NotificationBarUtil.showNotification(mContext, nbi,
				gotoMainActivityIntent);
	}

}
