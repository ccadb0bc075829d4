/*
 * Holds a DialogTracker and a session, and logs dialog events at info level.
 */
package unnamed;

import android.util.Log;

import java.util.HashMap;

public class DialogController {
    public final DialogTracker tracker;
    public final String session;

    public DialogController(DialogTracker tracker, String session) {
        this.tracker = tracker;
        this.session = session;
    }

    /**
     * Logs the session argument, not the session field; params is printed through string
     * concatenation, so a null map shows as null.
     */
    public void logDialogEvent(String session, String event, HashMap params) {
        Log.i("DialogController", event + " session=" + session + " params=" + params);
    }
}
