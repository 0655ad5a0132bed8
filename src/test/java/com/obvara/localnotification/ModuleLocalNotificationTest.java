/*
 * Tests the local-notification module with Robolectric's alarm and notification shadows.
 * register() sends three entries, which turn into scheduled alarms. Firing those alarms'
 * PendingIntents and idling the main looper then makes LocalNotificationReceiver post the
 * notifications. Separate tests cover a broadcast stamped with a different version code and the
 * cancel-all request.
 */
package com.obvara.localnotification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.obvara.EngineTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ModuleLocalNotificationTest extends EngineTestCase {
    /**
     * Every request in this class goes to this receiver name.
     */
    private static final String RECEIVER = "ndk-receiver-module-LocalNotification";

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Sends three entries: "once" has a fractional delay, "broken" has no NOTIFICATION_DELAY at
     * all, and "daily" loops.
     */
    private void register() {
        send(RECEIVER, "___registerNotifications___", "{\"notifications\":["
                + "{\"NOTIFICATION_KEY\":\"once\",\"NOTIFICATION_BODY\":\"Come back\",\"NOTIFICATION_DELAY\":2.9,\"NOTIFICATION_SHOULD_LOOP\":false},"
                + "{\"NOTIFICATION_KEY\":\"broken\",\"NOTIFICATION_BODY\":\"No delay\",\"NOTIFICATION_SHOULD_LOOP\":false},"
                + "{\"NOTIFICATION_KEY\":\"daily\",\"NOTIFICATION_BODY\":\"Daily bonus\",\"NOTIFICATION_DELAY\":60,\"NOTIFICATION_SHOULD_LOOP\":true}]}");
    }

    @Test
    public void registerNotificationsSchedulesOneAlarmPerCompleteEntry() {
        long now = SystemClock.elapsedRealtime();

        register();

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        // Two alarms, not three: the entry without a delay is skipped rather than scheduled at
        // zero.
        assertEquals(2, scheduled.size());
        // The order of scheduled alarms is not assumed, so the one-shot alarm is found by its zero
        // interval.
        ShadowAlarmManager.ScheduledAlarm once = scheduled.get(0).interval == 0 ? scheduled.get(0) : scheduled.get(1);
        ShadowAlarmManager.ScheduledAlarm daily = once == scheduled.get(0) ? scheduled.get(1) : scheduled.get(0);
        assertEquals(AlarmManager.ELAPSED_REALTIME, once.type);
        // A delay of 2.9 gives now + 2000 rather than 2900, so the seconds are cut to whole
        // seconds before being turned into milliseconds. The equality also relies on the clock not
        // moving while register() runs.
        assertEquals(now + 2000, once.triggerAtTime);
        assertEquals(now + 60000, daily.triggerAtTime);
        // The looping entry first fires after its own 60-second delay and then repeats once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);
    }

    @Test
    public void aFiredAlarmPostsTheNotificationUnderItsTag() throws Exception {
        register();

        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // Sends each alarm's PendingIntent directly instead of moving the clock forward; the
            // broadcasts are delivered only when the main looper is idled below.
            alarm.operation.send();
        }
        shadowOf(getMainLooper()).idle();

        assertEquals(2, notifications().size());
        // The lookup uses the entry key as the notification tag and LOCAL_NOTIFICATION_TAG as its
        // id. The body comes from NOTIFICATION_BODY, while the title "Game" is not part of the
        // request.
        Notification notification = notifications().getNotification("once", LocalNotificationReceiver.LOCAL_NOTIFICATION_TAG);
        assertEquals("Game", notification.extras.getString(NotificationCompat.EXTRA_TITLE));
        assertEquals("Come back", notification.extras.getString(NotificationCompat.EXTRA_TEXT));
        assertTrue(notifications().getNotification("daily", LocalNotificationReceiver.LOCAL_NOTIFICATION_TAG) != null);
    }

    @Test
    public void anAlarmFromAnotherVersionShowsNothing() {
        // Builds by hand the extras the receiver reads, with a version code one above the
        // installed one; a receiver that finds this mismatch posts nothing.
        Intent intent = new Intent(activity, LocalNotificationReceiver.class)
                .putExtra("Title", "Game").putExtra("Message", "Old").putExtra("Tag", "old")
                .putExtra("ClassName", activity.getClass().getName())
                .putExtra("VersionCode", ModuleLocalNotification.getVersionCode(activity) + 1);

        new LocalNotificationReceiver().onReceive(activity, intent);

        assertEquals(0, notifications().size());
    }

    @Test
    public void cancelAllLocalNotificationsCancelsEveryAlarm() {
        register();

        send(RECEIVER, "___cancelAllLocalNotifications___", "{}");

        assertTrue(alarms().getScheduledAlarms().isEmpty());
        // FLAG_NO_CREATE returns null only when no matching PendingIntent is still live for this
        // receiver with request code 0. Cancelling therefore has to drop that PendingIntent too,
        // not just clear the alarms.
        assertNull(PendingIntent.getBroadcast(activity, 0, new Intent(activity, LocalNotificationReceiver.class), PendingIntent.FLAG_NO_CREATE));
    }
}
