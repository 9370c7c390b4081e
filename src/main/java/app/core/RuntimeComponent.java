package app.core;

/** The transport runtime's parts, each made once (ValueHolder2.buildComponent). */
public final class RuntimeComponent {
    public LazySource baseSource;
    public SharedHolder contextHolder;
    public LazySource registrySource;
    public TokenLock tokenLock;
    public LazySource contextSource;
    public LazySource storeSource;
    public LazySource rootSource;
}
