/*
 * Thin static wrappers around the channel-aware Notification.Builder constructor,
 * NotificationChannel and the display cutout layout field; AlarmNotification calls the first two
 * only after its SDK_INT check. The two ensure methods have empty bodies, so calling them only
 * causes this class to be loaded.
 */
package com.zalmevan.dgkit;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;
import android.view.WindowManager;

public final class NewApiCalls {
    public static Notification.Builder createNotificationBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    public static NotificationChannel createNotificationChannel(String channelId, CharSequence name, int importance) {
        return new NotificationChannel(channelId, name, importance);
    }

    public static void ensureLoaded() {
    }

    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams layoutParams, int layoutInDisplayCutoutMode) {
        layoutParams.layoutInDisplayCutoutMode = layoutInDisplayCutoutMode;
    }

    public static void ensureBuilderLoaded() {
    }
}
