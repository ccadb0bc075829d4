// Stand-in for the Flutter engine's basic message channel.
package unnamed;

public final class MessageChannel {
    public final int kind;
    public final BinaryChannelMessenger messenger;
    public final String name;
    public final ChannelCodec codec;

    public MessageChannel(int kind, BinaryChannelMessenger messenger, String name, ChannelCodec codec) {
        this.kind = kind;
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    public void setMessageHandler(MessageHandler handler) {
        // The handler gets raw messages, since nothing passes through the codec here.
        messenger.setHandler(name, handler);
    }
}
