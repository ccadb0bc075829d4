/*
 * A single-method callback with no arguments and no result.
 */
package unnamed;

public interface DismissCallback {
    void onDismissed();
}
