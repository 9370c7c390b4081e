/*
 * Shares a single FeatureFlags instance: the singleton wraps a new FeatureFlagsImpl in a
 * StoredValue, and get() returns that stored value cast to FeatureFlags.
 */
package app.core;

public final class FeatureFlagsSupplier implements ValueSupplier {
    public static final FeatureFlagsSupplier INSTANCE = new FeatureFlagsSupplier();
    public final StoredValue lazy;

    public FeatureFlagsSupplier() {
        FeatureFlagsImpl impl = new FeatureFlagsImpl();
        this.lazy = new StoredValue(impl);
    }

    @Override
    public final Object get() {
        return (FeatureFlags) this.lazy.value;
    }
}
