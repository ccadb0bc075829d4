package unnamed;

public class BufferedQueue {
    public static final Object SHARED_STATE = new Object();

    public final int capacity;

    public BufferedQueue(int capacity) {
        this.capacity = capacity;
    }
}
