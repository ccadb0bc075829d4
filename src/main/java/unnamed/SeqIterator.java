/*
 * Walks an ImmutableSeq by index from 0, reading size on every hasNext call. remove is not
 * overridden, so it throws UnsupportedOperationException.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/** A read-only iterator over an ImmutableSeq. */
public final class SeqIterator implements Iterator<Object> {
    private final ImmutableSeq seq;
    private int position;

    public SeqIterator(ImmutableSeq seq) {
        this.seq = seq;
    }

    @Override
    public boolean hasNext() {
        return position < seq.size();
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return seq.get(position++);
    }
}
