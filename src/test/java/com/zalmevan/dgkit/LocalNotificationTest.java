/*
 * Tests local notifications end to end. LocalNotification_Set schedules wake-up alarms, and firing
 * the first alarm's PendingIntent posts a notification. Tapping that notification starts
 * NotificationActivity, which opens DGKitActivity only when it is its task's root.
 * LocalNotification_DeleteAll cancels the alarms.
 */
package com.zalmevan.dgkit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    @Test
    public void alarmPostsTheMessageAndItsTapOpensTheGame() throws Exception {
        DGKitActivity activity = Robolectric.buildActivity(DGKitActivity.class).setup().get();
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        long now = System.currentTimeMillis();
        // The delay counts in minutes, 30 giving 30 * 60000 ms. A delay of 0 is scheduled 10000 ms
        // ahead instead.
        activity.LocalNotification_Set(0, "The grass needs cutting");
        activity.LocalNotification_Set(30, "Spring is here");

        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        ScheduledAlarm first = scheduled.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, first.getType());
        // The 2000 ms tolerance covers the time between reading now and the scheduling call.
        assertEquals(10000, first.getTriggerAtMs() - now, 2000);
        assertEquals(30 * 60000, scheduled.get(1).getTriggerAtMs() - now, 2000);

        // Sending the PendingIntent directly acts as if the alarm fired. Idling the looper then
        // lets the resulting work post the notification.
        first.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Sunday Lawn Seasons", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("The grass needs cutting", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The channel id is the title prefixed by the maker's package name.
        assertEquals("com.zalmevan.Sunday Lawn Seasons", notification.getChannelId());

        notification.contentIntent.send();
        Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), tapped.getComponent().getClassName());
        // Built from the tapped intent and left as task root, the opener starts DGKitActivity and
        // finishes.
        NotificationActivity opener = Robolectric.buildActivity(NotificationActivity.class, tapped).create().get();
        assertEquals(DGKitActivity.class.getName(), shadowOf(opener).getNextStartedActivity().getComponent().getClassName());
        assertTrue(opener.isFinishing());

        ActivityController<NotificationActivity> overGame = Robolectric.buildActivity(NotificationActivity.class, tapped);
        // Marking it as not the task root, before create, models a tap while the game's task is
        // open. Nothing is started, but it still finishes.
        shadowOf(overGame.get()).setIsTaskRoot(false);
        assertNull(shadowOf(overGame.create().get()).getNextStartedActivity());
        assertTrue(overGame.get().isFinishing());

        activity.LocalNotification_DeleteAll();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}
