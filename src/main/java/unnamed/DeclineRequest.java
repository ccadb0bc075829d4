/*
 * Sends one JSON POST to a decline endpoint under the given api base, then always finishes the
 * broadcast's PendingResult, whether the request succeeded or failed. Errors are only logged;
 * nothing is retried or returned.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/** Posts a decline to the app's server off the main thread, then finishes the broadcast. */
public final class DeclineRequest implements Runnable {
    public final String api;
    public final boolean isCall;
    public final BroadcastReceiver.PendingResult pendingResult;
    public final JSONObject body;

    public DeclineRequest(String api, boolean isCall, BroadcastReceiver.PendingResult pendingResult,
            JSONObject body) {
        this.api = api;
        this.isCall = isCall;
        this.pendingResult = pendingResult;
        this.body = body;
    }

    @Override
    public void run() {
        try {
            // isCall picks the path: true appends /call/decline and false appends
            // /challenge/decline. A malformed URL throws here and is logged below.
            final URL url = new URL(api + (isCall ? "/call/decline" : "/challenge/decline"));
            final HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The body is written as UTF-8 to match the charset in Content-Type, and
                // try-with-resources closes the stream before the response is read.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                // Reading the code sends the request and waits, up to the 10000 ms timeouts. A
                // code of 300 or above is logged, and the response body is never read.
                final int code = connection.getResponseCode();
                if (code >= 300) {
                    Log.w("PushActions", "decline: HTTP " + code);
                }
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.w("PushActions", "decline: " + e);
        } finally {
            // Runs after success and after any caught failure, so the pending broadcast is always
            // finished here exactly once.
            pendingResult.finish();
        }
    }
}
