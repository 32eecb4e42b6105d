/*
 * Posts and cancels status-bar notifications through NotificationManager. An instance prepares a
 * NotificationCompat.Builder with a small icon, default lights and an empty content intent, and it
 * draws a random id that closeDownloadNotify later cancels. The static showNotification builds and
 * posts a notification from a NotificationBarInfo, and the static closeNotification methods cancel
 * one notification or all of the app's notifications.
 */
package com.fenvatia.imdemo.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.util.Random;

public class NotificationBarUtil {

    private Context mContext;
    private int mNotifyId;
    private int mNotifyIco;
    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;

    public int getNotifyId() {
        return mNotifyId;
    }

    /**
     * mNotificationManager must be set, and mNotifyIco assigned, before initNotify runs, because
     * the builder reads the icon and closeDownloadNotify needs the manager.
     */
    public NotificationBarUtil(Context context, int icoId) {
        this.mContext = context;
        this.mNotifyIco = icoId;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        initNotify();
        Random random = new Random();
        // nextInt can return any int, negative values included, and each instance gets its own
        // independent id.
        mNotifyId = random.nextInt();
    }

    private void initNotify() {
        mBuilder = new NotificationCompat.Builder(mContext);
        mBuilder.setWhen(System.currentTimeMillis())
                .setContentIntent(getDefalutIntent(0)).setPriority(
                Notification.PRIORITY_DEFAULT).setOngoing(false).setDefaults(
                Notification.DEFAULT_LIGHTS).setSmallIcon(mNotifyIco);
    }

    public void closeDownloadNotify() {
        mNotificationManager.cancel(mNotifyId);
    }

    @SuppressWarnings("deprecation")
    public static void showNotification(Context context, NotificationBarInfo notificationBarInfo, Intent intent) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationBarInfo.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setContentTitle(notificationBarInfo.getContentTitle())
                .setContentText(notificationBarInfo.getContentText())
                .setContentIntent(pendingIntent)
                .setTicker(notificationBarInfo.getTicker())
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_VIBRATE).setSmallIcon(notificationBarInfo.getIconId());
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(notificationBarInfo.getId(), mBuilder.build());

    }


    /**
     * Cancels every notification this app has posted, including ones from other instances and ids.
     */
    public static void closeNotification(Context context) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context.getApplicationContext().getSystemService(ns);
        mNotificationManager.cancelAll();

    }

    public static void closeNotification(Context context, int nId) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context.getApplicationContext().getSystemService(ns);
        mNotificationManager.cancel(nId);

    }

    private PendingIntent getDefalutIntent(int flags) {
        // Request code 1 with a bare Intent, so every instance shares the same PendingIntent
        // identity.
        return PendingIntent.getActivity(mContext, 1, new Intent(), flags);
    }


    /**
     * This is an inner, non-static class, so constructing one needs an enclosing instance, as in
     * util.new NotificationBarInfo(...).
     */
    public class NotificationBarInfo {
        private String ticker;
        private String contentTitle;
        private String contentText;
        private int id;
        private int iconId;

        public NotificationBarInfo(int id, String ticker, String contentTitle, String contentText, int iconId) {
            super();
            this.id = id;
            this.ticker = ticker;
            this.contentTitle = contentTitle;
            this.contentText = contentText;
            this.iconId = iconId;
        }

        public String getTicker() {
            return ticker;
        }

        public void setTicker(String ticker) {
            this.ticker = ticker;
        }

        public String getContentTitle() {
            return contentTitle;
        }

        public void setContentTitle(String contentTitle) {
            this.contentTitle = contentTitle;
        }

        public String getContentText() {
            return contentText;
        }

        public void setContentText(String contentText) {
            this.contentText = contentText;
        }

        public int getIconId() {
            return iconId;
        }

        public void setIconId(int iconId) {
            this.iconId = iconId;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

    }


}
