/*
 * Handles the broadcast sent when a notification built by XinGeUtil.showNotification is tapped.
 * The intent carries the uuid and command set there. The matching XGNotification record saved by
 * MessageReceiver.dealCommand is marked read, and its activity field is then opened either as a
 * store listing or as a web URL.
 */
package com.fenvatia.aipim.d.xinge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.fenvatia.aipim.d.util.ToastUtil;
import com.fenvatia.aipim.d.xinge.db.NotificationController;
import com.fenvatia.aipim.d.xinge.db.XGNotification;
import com.fenvatia.entcc.R;

public class NotificationListenerReceiver extends BroadcastReceiver {

	public static final String ACTION_NOTIFICATION = "com.fenvatia.android.aipim.action_notification";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("收到点击广播","收到点击广播");
		if (intent != null) {
			String uuid = intent.getStringExtra("uuid");
			String command = intent.getStringExtra("command");
			// Both extras are required; an intent without them, or a uuid with no stored record,
			// does nothing.
			if (uuid == null || command == null) {
				return;
			}
			XGNotification xgNotification = NotificationController.getInstance(
					context).findByUUId(uuid);
			if (xgNotification != null) {
				xgNotification.setRead(true);
				NotificationController.getInstance(context).update(
						xgNotification);
				if (command.equals("command_open_market")) {
					String packageName = xgNotification.getActivity();
					Uri uri = Uri.parse("market://details?id=" + packageName);
					Intent openMarketintent = new Intent(Intent.ACTION_VIEW,
							uri);
					// A receiver's context is not an activity, so starting an activity from it
					// needs FLAG_ACTIVITY_NEW_TASK.
					openMarketintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// If no app can handle the URI, startActivity throws and a toast is shown
					// instead.
					try {
						context.startActivity(openMarketintent);
					} catch (Exception e) {
						ToastUtil
								.showLollipopToast(context.getResources()
										.getString(
												R.string.about_no_install_market), context);
					}
				} else if (command.equals("command_open_url")) {
					String url = xgNotification.getActivity();
					// An empty stored URL skips opening; the failure toast reuses the same string
					// as the market case.
					if(!TextUtils.isEmpty(url))
					{
						 Uri uri = Uri.parse(url);
				          Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, uri);
				          openUrlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				          try {
				        	  context.startActivity(openUrlIntent);
				          } catch(Exception e) {
				        	  ToastUtil.showLollipopToast(context.getResources().getString(R.string.about_no_install_market), context);
				          }
					}
				}
			}
		}
	}
}
