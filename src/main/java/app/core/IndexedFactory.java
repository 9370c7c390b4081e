package app.core;

/** One of the report sender's factories, chosen by kind. */
public final class IndexedFactory {
    public final int kind;

    public IndexedFactory(int kind) {
        this.kind = kind;
    }
}
