/*
 * Holds the constant default queue size of 64 and cannot be instantiated.
 */
package unnamed;

public final class QueueCapacity {
    public static final int DEFAULT_SIZE = 64;

    private QueueCapacity() {
    }
}
