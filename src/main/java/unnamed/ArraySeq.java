/*
 * A fixed-size ImmutableSeq over the first size slots of an array.
 */
package unnamed;

public final class ArraySeq extends ImmutableSeq {
    private final Object[] array;
    public final int size;

    public ArraySeq(Object[] array, int size) {
        this.array = array;
        this.size = size;
    }

    @Override
    public Object get(int index) {
        // Bounds are checked against size, not array.length, so slots past size can never be
        // reached.
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("index " + index + ", size " + size);
        }
        return array[index];
    }

    @Override
    public int size() {
        return size;
    }
}
