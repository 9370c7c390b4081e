package app.core;

/** Makes its value once, from the factory, on first use; a factory that is no provider is the value. */
public final class LazySource implements Provider2 {
    private final Object factory;
    private volatile Object value;
    private volatile boolean made;

    public LazySource(Object factory) {
        this.factory = factory;
    }

    @Override
    public Object get() {
        if (!made) {
            synchronized (this) {
                if (!made) {
                    value = factory instanceof Provider2 ? ((Provider2) factory).get() : factory;
                    made = true;
                }
            }
        }
        return value;
    }
}
