// Stand-in for the Flutter engine's method call handler.
package unnamed;

public interface MethodCallHandler {
    void onMethodCall(ChannelCall call, ChannelResult result) throws Exception;
}
