// Stand-in for the Flutter engine's standard message codec.
package unnamed;

public final class StandardChannelCodec implements ChannelCodec {
    public final int kind;

    public StandardChannelCodec(int kind) {
        this.kind = kind;
    }
}
