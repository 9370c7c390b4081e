/*
 * Shares a single ConfigFlags instance: the singleton wraps a new ConfigFlagsImpl in a
 * StoredValue, and get() returns that stored value cast to ConfigFlags.
 */
package app.core;

public final class ConfigFlagsSupplier implements ValueSupplier {
    public static final ConfigFlagsSupplier INSTANCE = new ConfigFlagsSupplier();
    public final StoredValue lazy;

    public ConfigFlagsSupplier() {
        ConfigFlagsImpl impl = new ConfigFlagsImpl();
        this.lazy = new StoredValue(impl);
    }

    @Override
    public final Object get() {
        return (ConfigFlags) this.lazy.value;
    }
}
