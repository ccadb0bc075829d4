/*
 * Computes the growth capacity for a resizable array.
 */
package unnamed;

public final class SeqBuilder {
    private SeqBuilder() {
    }

    /**
     * The capacity for at least minCapacity elements: oldCapacity when it is enough, otherwise
     * about one and a half times it (at least minCapacity, at most Integer.MAX_VALUE).
     */
    public static int expandedCapacity(int oldCapacity, int minCapacity) {
        if (minCapacity <= oldCapacity) {
            return oldCapacity;
        }
        // With old 10 and min 11 this gives 16. With old 0 and min 5 it gives 1, so min 5 is
        // returned.
        int grown = oldCapacity + (oldCapacity >> 1) + 1;
        // A negative sum means the int overflowed.
        if (grown < 0) {
            grown = Integer.MAX_VALUE;
        }
        return Math.max(grown, minCapacity);
    }
}
