package app.core;

/** Owns a value that is worked out when first asked for (resolved), and the source it comes from. */
public final class ProviderOwner {
    public final LazyValue2 resolved;
    public final Object source;

    public ProviderOwner(LazyValue2 resolved, Object source) {
        this.resolved = resolved;
        this.source = source;
    }
}
