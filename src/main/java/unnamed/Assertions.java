/*
 * Throws an IllegalStateException with no message when a required condition is false.
 */
package unnamed;

public final class Assertions {
    private Assertions() {
    }

    public static void checkCondition(boolean condition) {
        if (!condition) {
            throw new IllegalStateException();
        }
    }
}
