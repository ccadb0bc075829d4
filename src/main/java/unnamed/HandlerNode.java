/*
 * Base class holding a mutable ParentJob owner, null until assigned and returned by getOwner.
 */
package unnamed;

public abstract class HandlerNode {
    public ParentJob owner;

    public ParentJob getOwner() {
        return owner;
    }
}
