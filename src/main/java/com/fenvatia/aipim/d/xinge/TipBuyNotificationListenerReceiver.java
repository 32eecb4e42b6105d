/*
 * Receives broadcasts for the two action strings declared here and logs each one. For a non-null
 * intent it reads the NotificationBarInfo passed as the "NotificationBarInfo" serializable extra.
 */
package com.fenvatia.aipim.d.xinge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TipBuyNotificationListenerReceiver extends BroadcastReceiver {

    public static final String ACTION_EDIT_NOTIFICATION = "com.fenvatia.android.aipim.action_edit_notification";
    public static final String ACTION_PDF_NOTIFICATION = "com.fenvatia.android.aipim.action_PDF_notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("收到点击广播", "收到点击广播");
        if (intent != null) {
            NotificationBarInfo notificationBarInfo = (NotificationBarInfo) intent.getSerializableExtra("NotificationBarInfo");
        }
    }
}
