package app.core;

/**
 * Supplies a component's value when asked.
 */
public interface TransportFactoryProvider {
    Object get();
}
