/*
 * Records the first failure of its children that is not a cancellation.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public class ParentJob {
    /** The cause this job failed with, or null while it has not failed. */
    public Throwable failureCause;

    /**
     * A cancelled child is no failure. Any other cause fails this job; the first such cause is
     * kept. Always reports the failure as handled.
     */
    public boolean childFailed(Throwable cause) {
        if (cause instanceof CancellationException) {
            return true;
        }
        // A later failure never replaces the first: after failures A and then B, failureCause
        // stays A.
        if (failureCause == null) {
            failureCause = cause;
        }
        return true;
    }
}
