/*
 * Base for read-only sequences. Subclasses supply get and size, and iteration goes through
 * SeqIterator.
 */
package unnamed;

import java.util.AbstractList;
import java.util.Iterator;

/** A read-only list; changing methods throw UnsupportedOperationException. */
public abstract class ImmutableSeq extends AbstractList<Object> {
    public static ImmutableSeq of(Object element) {
        // A one-element view of size 1.
        return new ArraySeq(new Object[] {element}, 1);
    }

    /** Views the first count elements of array, without copying. */
    public static ArraySeq fromArray(Object[] array, int count) {
        // count must be at most array.length, and later writes to array show through the view.
        return new ArraySeq(array, count);
    }

    @Override
    public Iterator<Object> iterator() {
        return new SeqIterator(this);
    }
}
