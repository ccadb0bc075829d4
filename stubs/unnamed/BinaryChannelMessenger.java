// Stand-in for the Flutter engine's binary messenger: no Dart VM runs here, so messages pass as
// plain objects. The Dart side's part is send(); what the app sends to Dart is kept in order.
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BinaryChannelMessenger {
    /** The reply to a method call that the handler did not implement. */
    public static final Object NOT_IMPLEMENTED = new Object() {
        @Override
        public String toString() {
            return "notImplemented";
        }
    };

    public final Map<String, MessageHandler> handlers = new HashMap<>();
    /** Each entry is {channel, method, arguments}, in the order the app sent them. */
    public final List<Object[]> toDart = new ArrayList<>();

    public void setHandler(String channel, MessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** Delivers a message (or a ChannelCall) from the Dart side; null when nobody listens. */
    public Object send(String channel, Object message) {
        final MessageHandler handler = handlers.get(channel);
        // The reply comes back synchronously here, while the Flutter engine sends encoded bytes
        // and answers through a callback.
        return handler == null ? null : handler.onMessage(message);
    }

    public void sendToDart(String channel, String method, Object arguments) {
        toDart.add(new Object[] {channel, method, arguments});
    }
}
