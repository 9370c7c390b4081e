package app.core;

/**
 * Sends a transport's waiting events at once (TaskRunner 27).
 */
public final class ForcedEventSender {
    public final TransportHandle transport;

    public ForcedEventSender(TransportHandle transport) {
        this.transport = transport;
    }
}
