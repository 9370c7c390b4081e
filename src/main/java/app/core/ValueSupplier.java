package app.core;

/** Gives a value. */
public interface ValueSupplier {
    Object get();
}
