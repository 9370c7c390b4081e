package app.core;

/** How a split trims its parts and how many it makes at most. */
public final class SplitOptions {
    public CharFilter trimmer;
    public int limit;
}
