/*
 * Robolectric tests for scheduled reminders. The push channel's "remind" method stores each entry
 * as JSON in the "rallalia_reminders" preferences, keyed by rid, and arms an exact RTC_WAKEUP
 * alarm. Firing an alarm shows the reminder notification and then either moves a daily entry
 * forward one day or removes a one-off entry. A boot broadcast re-arms the stored entries from
 * preferences.
 */
package com.rallalia.million;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import unnamed.ChannelCall;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("rallalia_reminders", 0);

    private void remind(int rid, long at, boolean daily) {
        // Each call builds a new activity just to reach the push channel's messenger.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.messenger.send("com.rallalia.million/push", new ChannelCall("remind", Map.of("rid", rid, "at", at,
                "daily", daily, "type", "reminder", "title", "Daily question", "body", "Come back", "lang", "en")));
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    @Test
    public void remindStoresAndArms() throws Exception {
        final long at = System.currentTimeMillis() + DAY;
        // Reminding the same rid twice overwrites the stored entry and replaces its alarm, leaving
        // one alarm at the later time.
        remind(5, at - 1000, false);
        remind(5, at, false);
        assertEquals(at, new JSONObject(prefs.getString("5", null)).getLong("at"));
        assertEquals(1, alarms().size());
        assertEquals(AlarmManager.RTC_WAKEUP, alarms().get(0).getType());
        assertEquals(at, alarms().get(0).getTriggerAtMs());
        // Alarms must be allowed while idle so they still fire in Doze.
        assertTrue(alarms().get(0).isAllowWhileIdle());
    }

    @Test
    public void firingShowsAndRearmsDaily() throws Exception {
        final long at = System.currentTimeMillis() + 1000;
        remind(5, at, true);
        remind(6, at, false);
        for (ScheduledAlarm alarm : alarms()) {
            // Cancelling before sending mimics a delivered alarm leaving the schedule, so that
            // only re-armed alarms are counted afterwards.
            app.getSystemService(AlarmManager.class).cancel(alarm.operation);
            alarm.operation.send();
        }
        shadowOf(Looper.getMainLooper()).idle();
        final Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(700005);
        assertEquals("reminders", n.getChannelId());
        assertEquals("Play now", n.actions[0].title.toString());
        assertEquals("Come back", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        final JSONObject payload = new JSONObject(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("push"));
        // The payload handed to the tapped notification carries the reminder fields but not the
        // scheduling keys.
        assertFalse(payload.has("at") || payload.has("daily"));
        assertEquals("5", payload.getString("rid"));
        // The one-off rid 6 is removed after firing; daily rid 5 moves from at to at + DAY, both
        // in preferences and in its alarm.
        assertNull(prefs.getString("6", null));
        assertEquals(at + DAY, new JSONObject(prefs.getString("5", null)).getLong("at"));
        assertEquals(1, alarms().size());
        assertEquals(at + DAY, alarms().get(0).getTriggerAtMs());
    }

    @Test
    public void bootRearmsStoredEntries() throws Exception {
        final long now = System.currentTimeMillis();
        // Entry 1 is daily and three days overdue by less than a day, so boot rolls it forward
        // whole days: now − 3·DAY + 5000 + 3·DAY = now + 5000. Entry 2 is a past one-off and gets
        // no alarm. Entry 3 is still in the future and is armed as stored.
        prefs.edit().putString("1", new JSONObject().put("rid", 1).put("at", now - 3 * DAY + 5000).put("daily", true).toString())
                .putString("2", new JSONObject().put("rid", 2).put("at", now - 1000).toString())
                .putString("3", new JSONObject().put("rid", 3).put("at", now + DAY).toString()).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        final List<Long> armed = new ArrayList<>();
        for (ScheduledAlarm alarm : alarms()) armed.add(alarm.getTriggerAtMs());
        Collections.sort(armed);
        assertEquals(List.of(now + 5000, now + DAY), armed);
    }
}
