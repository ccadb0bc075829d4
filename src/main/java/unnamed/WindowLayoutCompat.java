/*
 * Sets whether a window's decor view fits system windows; both static entry points pass the flag
 * unchanged to Window.setDecorFitsSystemWindows.
 */
package unnamed;

import android.view.Window;

public final class WindowLayoutCompat {
    private WindowLayoutCompat() {
    }

    public static void applyApi35(Window window, boolean fits) {
        window.setDecorFitsSystemWindows(fits);
    }

    public static void applyApi30(Window window, boolean fits) {
        window.setDecorFitsSystemWindows(fits);
    }
}
