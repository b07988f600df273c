/*
 * Posts the GPS-lost alarm. On Android 8 (API level 26) and later a notification needs a channel,
 * so the high-importance channel is created before each post; creating a channel whose id already
 * exists does not add a second one. Older versions build the notification without a channel.
 */
package com.seltefen.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import app.resources.ResourceIds;

/**
 * The app's status-bar notifications.
 */
public class StService {

    public static final String GPS_ALARM_CHANNEL = "gpsAlarm";
    /**
     * A fixed id, so each new alarm replaces the one already shown rather than adding another.
     */
    public static final int GPS_ALARM_NOTIFICATION_ID = 1;

    /**
     * Posts the GPS-lost alarm with its message; a new alarm replaces the previous one.
     */
    public static void showGpsAlarmNotification(Context context, String message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(GPS_ALARM_CHANNEL,
                    context.getString(ResourceIds.gpsAlarmChannel), NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(context, GPS_ALARM_CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.stat_sys_warning)
                .setContentTitle(context.getString(ResourceIds.gpsAlarmTitle))
                .setContentText(message)
                .setAutoCancel(true);
        manager.notify(GPS_ALARM_NOTIFICATION_ID, builder.build());
    }
}
