package app.core;

/** A value once it has been worked out. */
public final class ResolvedValue {
    public final Object value;

    public ResolvedValue(Object value) {
        this.value = value;
    }
}
