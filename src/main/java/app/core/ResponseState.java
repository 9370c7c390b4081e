package app.core;

/**
 * Whether a connection's holder is still in use.
 */
public interface ResponseState {
    boolean isActive();
}
