package app.core;

/**
 * A value that may arrive later; its listener hears once it does.
 */
public interface DeferredSource {
    interface Listener {
        void onProvided(TransportFactoryProvider provider);
    }
}
