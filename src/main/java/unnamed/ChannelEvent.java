/*
 * A Runnable that forwards name and payload through MainActivity's static push sink; kind is
 * stored but run() never uses it.
 */
package unnamed;

import com.rallalia.million.MainActivity;

/** Sends an event with a text payload to Dart on the push channel, when that sink is attached. */
public final class ChannelEvent implements Runnable {
    public final String name;
    public final int kind;
    public final String payload;

    public ChannelEvent(String name, int kind, String payload) {
        this.name = name;
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void run() {
        // Read again on every run, so an event that arrives while the sink is null is dropped, not
        // queued.
        final DartChannel sink = MainActivity.pushEventSink;
        if (sink != null) {
            sink.invoke(name, payload, null);
        }
    }
}
