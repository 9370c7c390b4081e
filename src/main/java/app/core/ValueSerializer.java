package app.core;

/** Writes and reads values of one type. */
public interface ValueSerializer {
}
