/*
 * Closes a resource while keeping an earlier failure as the primary exception.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;

public final class StreamCloser {
    private StreamCloser() {
    }

    /** Closes; a failure to close is added to cause, or thrown when there is no cause. */
    public static void closeFinally(Closeable closeable, Throwable cause) throws IOException {
        if (closeable == null) {
            return;
        }
        try {
            // Only IOException is handled here; a runtime exception from close propagates as is.
            closeable.close();
        } catch (IOException e) {
            if (cause == null) {
                throw e;
            }
            cause.addSuppressed(e);
        }
    }
}
