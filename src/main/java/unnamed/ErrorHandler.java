/*
 * A callback interface with a filter on a cause, a recovery check and an error sink.
 */
package unnamed;

public interface ErrorHandler {
    boolean shouldHandle(Throwable cause);

    boolean canRecover();

    void onError(Throwable cause);
}
