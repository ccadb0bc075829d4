package unnamed;

import android.util.Log;

public final class DebugLog {
    static final String TAG = "DebugLog";
    public static final int LEVEL = Log.DEBUG;

    private DebugLog() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
