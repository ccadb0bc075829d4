// Stand-in for the Flutter engine's method call result.
package unnamed;

/**
 * Lacks Flutter's error method.
 */
public interface ChannelResult {
    void success(Object result);

    void notImplemented();
}
