/*
 * Clamps an int into the range from min to max.
 */
package unnamed;

public final class RangeUtils {
    private RangeUtils() {
    }

    public static int coerceIn(int value, int min, int max) {
        // If min exceeds max, the result is always min.
        return Math.max(min, Math.min(max, value));
    }
}
