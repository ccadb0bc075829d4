/*
 * Holds one ChannelCodec, fixed at construction and returned by getCodec.
 */
package unnamed;

public class ApiRegistrar {
    private final ChannelCodec codec;

    public ApiRegistrar(ChannelCodec codec) {
        this.codec = codec;
    }

    public ChannelCodec getCodec() {
        return codec;
    }
}
