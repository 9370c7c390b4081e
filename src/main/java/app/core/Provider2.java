package app.core;

/**
 * Supplies one value on request.
 */
public interface Provider2 {
    Object get();
}
