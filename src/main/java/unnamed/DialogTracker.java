/*
 * Records the ids of closed sessions in a set.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

public class DialogTracker {
    /** Sessions marked closed, in no particular order. */
    public final Set<String> closedSessions = new HashSet<>();

    /**
     * Marking an already closed session again changes nothing.
     */
    public void markClosed(String session) {
        closedSessions.add(session);
    }
}
