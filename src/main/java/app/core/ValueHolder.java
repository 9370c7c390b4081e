package app.core;

/**
 * Holds a single value that is fixed at construction.
 */
public final class ValueHolder {
    public final Object value;

    public ValueHolder(Object value) {
        this.value = value;
    }
}
