package app.core;

/** Wraps factories so that each value is made once. */
public final class CachingProviders {
    private CachingProviders() {
    }

    public static LazySource cache(Object factory) {
        return factory instanceof LazySource ? (LazySource) factory : new LazySource(factory);
    }
}
