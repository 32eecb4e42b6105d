/*
 * Handles taps on notifications posted by XinGeUtil.showNotification: any non-null intent opens
 * NoticeCenterActivity in a new task, without reading the command or uuid extras.
 */
package com.fenvatia.entcc.xinge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvatia.imdemo.ui.NoticeCenterActivity;

public class NotificationListenerReceiver extends BroadcastReceiver {
	public static final String ACTION_NOTIFICATION="com.fenvatia.android.aipim.action_notification";
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent!=null){
			Intent in = new Intent(context, NoticeCenterActivity.class);
			in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(in);
		}
	}
}
