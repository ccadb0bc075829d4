/*
 * Schedules reminder notifications from JSON entries, each keyed by its integer rid. Entries are
 * stored in their own preferences file and armed as wall-clock alarms that fire back into this
 * receiver with the entry JSON as an extra. When one fires, it shows a notification from the
 * entry's fields; a daily entry moves on 24 hours and is stored and armed again, while a one-shot
 * entry is deleted. After boot or an app update, every stored entry that is still due in the
 * future is armed again.
 */
package com.rallalia.million;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PushNotifications;

public final class ReminderReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            final String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    // Alarms do not survive a reboot or reinstall, so stored entries are armed
                    // again here.
                    case Intent.ACTION_BOOT_COMPLETED:
                    case Intent.ACTION_MY_PACKAGE_REPLACED:
                        rescheduleAll(context);
                        return;
                }
            }
            final String data = intent.getStringExtra("entry");
            if (data == null) return;
            final JSONObject e = new JSONObject(data);
            // getInt throws if rid is missing, and the exception leaves through sneakyThrow.
            final int rid = e.getInt("rid");
            // Every key except at and daily goes into the notification data as a string, so
            // numbers become their text form.
            Map<String, String> m = new LinkedHashMap<>();
            Iterator<String> keys = e.keys();
            while (keys.hasNext()) {
                final String k = keys.next();
                if (Objects.equals(k, "at") || Objects.equals(k, "daily")) continue;
                m.put(k, e.get(k).toString());
            }
            PushNotifications.showNotification(context, m);
            if (e.optBoolean("daily")) {
                // Example: an at of 1000 becomes 1000 + 86,400,000 = 86,401,000, one day later.
                long at = e.getLong("at") + 24L * 60 * 60 * 1000;
                e.put("at", at);
                context.getSharedPreferences("rallalia_reminders", Context.MODE_PRIVATE)
                    .edit().putString(String.valueOf(rid), e.toString()).apply();
                arm(context, rid, at, e.toString());
            } else {
                // A one-shot entry is deleted once it has fired.
                context.getSharedPreferences("rallalia_reminders", Context.MODE_PRIVATE)
                    .edit().remove(String.valueOf(rid)).apply();
            }
        } catch (Throwable error) {
            throw sneakyThrow(error);
        }
    }

    /** Stores the entry under its rid, replacing an earlier one, and arms its alarm. */
    public static void schedule(Context context, JSONObject entry) throws JSONException {
        // Both the stored copy and the alarm's extra carry the full entry JSON.
        final int rid = entry.getInt("rid");
        context.getSharedPreferences("rallalia_reminders", Context.MODE_PRIVATE)
            .edit().putString(String.valueOf(rid), entry.toString()).apply();
        arm(context, rid, entry.getLong("at"), entry.toString());
    }

    private static PendingIntent pi(Context context, int rid, String json) {
        Intent i = new Intent(context, ReminderReceiver.class);
        i.putExtra("entry", json);
        // Request code rid + 700000 gives each rid its own PendingIntent; scheduling the same rid
        // again replaces the earlier alarm, and FLAG_UPDATE_CURRENT replaces its entry extra.
        return PendingIntent.getBroadcast(context, rid + 700_000, i,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static void arm(Context context, int rid, long at, String json) {
        // RTC_WAKEUP uses wall-clock time and wakes the device; setAndAllowWhileIdle may fire in
        // Doze but is not exact.
        context.getSystemService(AlarmManager.class)
            .setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi(context, rid, json));
    }

    private static void rescheduleAll(Context context) throws JSONException {
        long now = System.currentTimeMillis();
        Map<String, ?> all = context.getSharedPreferences("rallalia_reminders", Context.MODE_PRIVATE)
            .getAll();
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            // Values that are not strings are skipped.
            if (!(entry.getValue() instanceof String)) continue;
            JSONObject e = new JSONObject((String) entry.getValue());
            long at = e.getLong("at");
            // Example: at = 1000, now = 86,401,500: one step gives 86,401,000, still not after
            // now, and a second gives 172,801,000.
            if (e.optBoolean("daily") && at <= now) {
                // `at` may have lapsed while the phone was off
                while (at <= now) at += 24L * 60 * 60 * 1000;
            }
            // A one-shot entry whose time has passed is not armed and stays in preferences.
            if (at > now) {
                // The advanced time goes only into the alarm's entry; the stored copy is updated
                // when a daily alarm fires.
                arm(context, Integer.parseInt(entry.getKey()), at, e.put("at", at).toString());
            }
        }
    }

    // Rethrows any throwable (including checked ones) unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
