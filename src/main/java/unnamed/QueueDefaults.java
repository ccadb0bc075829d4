package unnamed;

public final class QueueDefaults {
    public static final QueueDefaults INSTANCE = new QueueDefaults();

    private QueueDefaults() {
    }
}
