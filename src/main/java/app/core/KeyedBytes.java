package app.core;

/** Secret key bytes. */
public interface KeyedBytes {
}
