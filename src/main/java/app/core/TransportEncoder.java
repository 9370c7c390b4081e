/*
 * Wraps the transport context of one destination as a TransportHandle and keeps it, with no
 * behavior of its own.
 */
package app.core;

/**
 * The transport of one destination.
 */
public final class TransportEncoder implements TransportHandle {
    public final InstanceUtils transportContext;

    public TransportEncoder(InstanceUtils transportContext) {
        this.transportContext = transportContext;
    }
}
