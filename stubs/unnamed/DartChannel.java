// Stand-in for the Flutter engine's method channel: calls from Dart reach the handler through the
// messenger, and invoke() sends to Dart through it.
package unnamed;

public final class DartChannel {
    public final BinaryChannelMessenger messenger;
    public final String name;

    public DartChannel(BinaryChannelMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        if (handler == null) {
            messenger.setHandler(name, null);
            return;
        }
        messenger.setHandler(name, message -> {
            final Object[] reply = {null};
            final ChannelResult result = new ChannelResult() {
                @Override
                public void success(Object value) {
                    reply[0] = value;
                }

                @Override
                public void notImplemented() {
                    reply[0] = BinaryChannelMessenger.NOT_IMPLEMENTED;
                }
            };
            try {
                handler.onMethodCall((ChannelCall) message, result);
            } catch (Exception e) {
                // A handler's exception escapes as IllegalStateException here; Flutter's
                // MethodChannel catches it and replies to Dart with an error.
                throw new IllegalStateException(e);
            }
            return reply[0];
        });
    }

    /** No Dart side answers here, so the result is never called. */
    public void invoke(String method, Object arguments, ChannelResult result) {
        messenger.sendToDart(name, method, arguments);
    }
}
