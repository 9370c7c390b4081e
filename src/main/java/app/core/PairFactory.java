package app.core;

/** A factory of kind that makes its part from two others. */
public final class PairFactory {
    public final int kind;
    public final Object first;
    public final Object second;

    public PairFactory(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }
}
