/*
 * Writes debug-level messages to the system log under one fixed tag.
 */
package unnamed;

import android.util.Log;

public final class DebugLog {
    static final String TAG = "DebugLog";

    private DebugLog() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
