/*
 * Receives FCM tokens and messages. A new token is saved to the shared push preferences and posted
 * to the main thread as a token event. An incoming message is reduced to a string map and then
 * either sent to Dart as JSON while MainActivity is resumed, or shown as a notification otherwise.
 */
package com.rallalia.million;

import android.content.Context;
import android.os.BaseBundle;

import com.google.firebase.messaging.FirebaseMessagingService;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

import unnamed.ChannelEvent;
import unnamed.PushMessage;
import unnamed.PushNotifications;

public final class PushService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        // Saved so MainActivity's "token" method can return it later.
        getSharedPreferences("rallalia_push", Context.MODE_PRIVATE).edit().putString("token", token).apply();
        MainActivity.uiHandler.post(new ChannelEvent("token", 0, token));
    }

    @Override
    public void onMessageReceived(PushMessage message) {
        // When the message has no data map, one is rebuilt from the raw bundle, keeping only
        // String values.
        if (message.data == null) {
            final BaseBundle extras = message.bundle;
            final Map<String, String> filteredPayload = new HashMap<>(0);
            for (final String key : extras.keySet()) {
                final Object value = extras.get(key);
                if (value instanceof String) {
                    final String stringValue = (String) value;
                    // Strip FCM's own service keys (e.g. google.c.a.c_id).
                    if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from")
                        && !key.equals("message_type") && !key.equals("collapse_key")) {
                        filteredPayload.put(key, stringValue);
                    }
                }
            }
            message.data = filteredPayload;
        }
        final Map<String, String> data = message.data;

        // A dm_missed message first clears the notifications grouped under its num, whether or not
        // a new one is shown.
        if (Objects.equals(data.get("type"), "dm_missed")) {
            PushNotifications.cancelNotifications(this, data.get("num"));
        }

        // Read from MainActivity's volatile flag, so delivery follows the activity's last onResume
        // or onPause.
        boolean foreground = MainActivity.isResumed;
        if (foreground) {
            final String json = new JSONObject(data).toString();
            MainActivity.uiHandler.post(new ChannelEvent("message", 0, json));
        } else {
            PushNotifications.showNotification(this, data);
        }
    }
}
