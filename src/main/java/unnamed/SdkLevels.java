/*
 * Runtime API level checks against Build.VERSION.SDK_INT, which reflects the device, not the SDK
 * the code was compiled against.
 */
package unnamed;

import android.os.Build;

public final class SdkLevels {
    private SdkLevels() {
    }

    /** API 26 (O) or newer. */
    public static boolean isModern() {
        return Build.VERSION.SDK_INT >= 26;
    }

    /** API 30 (R) or newer. */
    public static boolean isLatest() {
        return Build.VERSION.SDK_INT >= 30;
    }
}
