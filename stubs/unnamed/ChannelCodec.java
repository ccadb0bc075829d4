// Stand-in for the Flutter engine's message codec: messages pass as objects, so it holds nothing.
package unnamed;

/**
 * Lacks Flutter's encodeMessage and decodeMessage.
 */
public interface ChannelCodec {
}
