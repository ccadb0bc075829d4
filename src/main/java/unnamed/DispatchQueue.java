/*
 * Holds an int kind set once at construction; it has no behaviour.
 */
package unnamed;

public final class DispatchQueue {
    public final int kind;

    public DispatchQueue(int kind) {
        this.kind = kind;
    }
}
