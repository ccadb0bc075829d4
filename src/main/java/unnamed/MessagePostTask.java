/*
 * A Runnable that forwards name and a boolean value through MainActivity's static call sink.
 */
package unnamed;

import com.rallalia.million.MainActivity;

/** Sends an event with a boolean to Dart on the call channel, when that sink is attached. */
public final class MessagePostTask implements Runnable {
    public final String name;
    public final boolean value;

    public MessagePostTask(String name, boolean value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public void run() {
        // Copied once to a local so that the null check and the call use the same sink; a null
        // sink drops the event.
        final DartChannel sink = MainActivity.callEventSink;
        if (sink != null) {
            sink.invoke(name, value, null);
        }
    }
}
