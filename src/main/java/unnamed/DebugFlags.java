/*
 * Checks a tag's log level each time read() is called, with one shared flag for the DebugLog tag.
 */
package unnamed;

import android.util.Log;

/** A flag read from the log level set for its tag. */
public final class DebugFlags {
    public static final DebugFlags LOGGING_ENABLED = new DebugFlags(DebugLog.TAG);

    public final String tag;

    public DebugFlags(String tag) {
        this.tag = tag;
    }

    /** True when its tag is loggable at DEBUG. */
    public boolean read() {
        return Log.isLoggable(tag, Log.DEBUG);
    }
}
