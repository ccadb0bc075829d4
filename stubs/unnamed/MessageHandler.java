// Stand-in for the Flutter engine's message handler: takes a message, returns the reply.
package unnamed;

public interface MessageHandler {
    Object onMessage(Object message);
}
