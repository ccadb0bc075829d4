/*
 * Holds an int kind set once at construction; it has no behaviour.
 */
package unnamed;

public final class StateCache {
    public final int kind;

    public StateCache(int kind) {
        this.kind = kind;
    }
}
