/*
 * Handles the decline actions on push notifications: it removes the matching notification locally
 * and then, if Dart has stored an API endpoint, reports the decline to the server. A call decline
 * cancels by the payload's num and sends call and dt; a message decline cancels an ID derived from
 * id and sends id and dt. The network request runs on a new thread, with the broadcast kept open
 * through goAsync.
 */
package com.rallalia.million;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Objects;

import org.json.JSONObject;

import unnamed.DeclineRequest;
import unnamed.NotificationPoster;
import unnamed.NumberParser;
import unnamed.PushNotifications;

public final class PushActions extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored.
        if (!Objects.equals(intent.getAction(), ACTION_DECLINE)
            && !Objects.equals(intent.getAction(), ACTION_DECLINE_CALL)) {
            return;
        }
        final String data = intent.getStringExtra("push");
        if (data == null) return;
        try {
            final JSONObject json = new JSONObject(data);
            final boolean isCall = Objects.equals(intent.getAction(), ACTION_DECLINE_CALL);
            // Call-decline clears notifications by `num`; DM-decline cancels
            // the notification derived from its `id`.
            if (isCall) {
                PushNotifications.cancelNotifications(context, json.optString("num"));
            } else {
                // With id "123456" the cancelled ID is 123456 % 100000 + 1000 = 24456; an
                // unparsable id cancels 1000, and a negative id gives less than 1000 because
                // Java's % keeps the sign.
                final Integer id = NumberParser.toIntOrNull(json.optString("id"));
                new NotificationPoster(context).cancel((id != null ? id.intValue() : 0) % 100000 + 1000, null);
            }
            final String api = context.getSharedPreferences("rallalia_push", Context.MODE_PRIVATE)
                    .getString("api", null);
            // With no endpoint stored, only the local cancel happens and no request is sent.
            if (api == null) return;
            final JSONObject body;
            if (isCall) {
                body = new JSONObject().put("call", json.optString("call"))
                        .put("dt", json.optString("dt"));
            } else {
                body = new JSONObject().put("id", json.optString("id"))
                        .put("dt", json.optString("dt"));
            }

            // goAsync lets onReceive return while the request runs; the PendingResult goes to
            // DeclineRequest, which must finish it.
            final BroadcastReceiver.PendingResult pr = goAsync();
            new Thread(new DeclineRequest(api, isCall, pr, body)).start();
        } catch (Throwable error) {
            // Exceptions, including JSONException, leave onReceive unchanged.
            throw sneakyThrow(error);
        }
    }

    // Rethrows any throwable (including checked ones) unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static final String ACTION_DECLINE = "com.rallalia.million.DECLINE";
    static final String ACTION_DECLINE_CALL = "com.rallalia.million.DECLINE_CALL";
}
