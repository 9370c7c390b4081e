package app.core;

/**
 * A source of values of one type; it declares nothing itself.
 */
public interface ValueSource<T> {
}
