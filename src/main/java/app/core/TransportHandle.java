package app.core;

/**
 * A transport events are sent through.
 */
public interface TransportHandle {
}
