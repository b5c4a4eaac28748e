/*
 * Posts a notification when a broadcast arrives, taking the app name, message text and id from the
 * intent extras. On Android O and later it first registers a channel derived from the app name and
 * builds through NewApiCalls; older versions use the channel-less builder. Tapping the
 * notification opens NotificationActivity.
 */
package com.zalmevan.dgkit;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import com.zalmevan.sundaylawnseasons.R;

public class AlarmNotification extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        String appName = extras.getString("theappname");
        String message = extras.getString("themessage");
        // The same id serves as the PendingIntent request code and as the notify id, so a second
        // broadcast with an equal id replaces the earlier notification and its tap intent instead
        // of adding another.
        int notificationId = extras.getInt("theid");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is "com.zalmevan." plus the app name; the builder below must pass
            // this exact id, since on O and later a notification is only shown on a registered
            // channel.
            NotificationChannel channel = NewApiCalls.createNotificationChannel("com.zalmevan." + appName, appName + " notification", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("General notifications from " + appName);
            channel.setVibrationPattern(new long[]{1000, 400, 200, 400});
            channel.setShowBadge(false);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, new Intent(context, NotificationActivity.class), PendingIntent.FLAG_IMMUTABLE);
        // Only the O branch sets the channel id and a zero badge number, and it decodes the large
        // icon from the application's own icon; the older branch decodes R.drawable.ic_launcher
        // instead.
        Notification notification = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? NewApiCalls.createNotificationBuilder(context, "com.zalmevan." + appName).setAutoCancel(true).setTicker(message).setContentTitle(appName).setContentText(message).setSmallIcon(R.drawable.ic_notification).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), context.getApplicationInfo().icon)).setContentIntent(contentIntent).setOngoing(false).setNumber(0).setChannelId("com.zalmevan." + appName).build() : new Notification.Builder(context).setAutoCancel(true).setTicker(message).setContentTitle(appName).setContentText(message).setSmallIcon(R.drawable.ic_notification).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher)).setContentIntent(contentIntent).setOngoing(false).build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, notification);
    }
}
