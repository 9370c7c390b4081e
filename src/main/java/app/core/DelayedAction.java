package app.core;

/**
 * Holds a value for a later action; kind picks the role (7: the downloader's store, keyed by the
 * context it was made for). Other roles add their members here.
 */
public final class DelayedAction {
    public final Object value;
    public final int kind;

    public DelayedAction(Object value) {
        this(value, 0);
    }

    public DelayedAction(Object value, int kind) {
        this.value = value;
        this.kind = kind;
    }
}
