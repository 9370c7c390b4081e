package app.core;

/** Gives a fixed value (kind 2: a generated sequence's seed). */
public final class ValueProvider {
    public final Object value;
    public final int kind;

    public ValueProvider(Object value, int kind) {
        this.value = value;
        this.kind = kind;
    }

    public Object invoke() {
        return value;
    }
}
