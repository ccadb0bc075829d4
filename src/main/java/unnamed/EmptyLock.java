/*
 * Holds an int kind set once at construction; it has no behaviour.
 */
package unnamed;

public final class EmptyLock {
    public final int kind;

    public EmptyLock(int kind) {
        this.kind = kind;
    }
}
