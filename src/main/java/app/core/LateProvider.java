package app.core;

/**
 * A provider set once, later (SwitchRunnable 13); until then it gives null and keeps the listener
 * to tell.
 */
public final class LateProvider implements TransportFactoryProvider {
    public static final TransportFactoryProvider EMPTY_PROVIDER = () -> null;

    public DeferredSource.Listener listener;
    public TransportFactoryProvider provider = EMPTY_PROVIDER;

    public LateProvider(DeferredSource.Listener listener) {
        this.listener = listener;
    }

    @Override
    public Object get() {
        return provider.get();
    }
}
