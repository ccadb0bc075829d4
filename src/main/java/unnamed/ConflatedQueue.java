/*
 * A BufferedQueue that also records the OverflowPolicy fixed at construction.
 */
package unnamed;

public class ConflatedQueue extends BufferedQueue {
    public final OverflowPolicy policy;

    public ConflatedQueue(int capacity, OverflowPolicy policy) {
        super(capacity);
        this.policy = policy;
    }
}
