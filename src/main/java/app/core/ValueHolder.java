package app.core;

/**
 * Holds a single int that is fixed at construction.
 */
public final class ValueHolder {
    public final int value;

    public ValueHolder(int i) {
        this.value = i;
    }
}
