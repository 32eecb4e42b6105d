/*
 * Handles the video call broadcast action. On Android versions below HONEYCOMB_MR2 it tells
 * VideoChatController's shared instance the version is too low and then clears its data. On newer
 * versions it opens AppRTCDemoActivity with the extra type set to "ask".
 */
package com.fenvatia.imdemo.controller.webrtc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.appspot.apprtc.AppRTCDemoActivity;

public class VideoChatReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.fenvatia.imdemo.videocall")) {
			if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB_MR2) {
				VideoChatController.instance.onVersionLow();
				VideoChatController.instance.clearData();
			} else {
				Intent it = new Intent();
				it.setClass(context, AppRTCDemoActivity.class);
				// A receiver's context is not an Activity, so starting an activity from it needs
				// FLAG_ACTIVITY_NEW_TASK; without the flag the start call fails.
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.putExtra("type", "ask");
				context.startActivity(it);
			}
		}
	}
	
}
