package app.core;

/** An operation that rebuilds a user's state on the backend. */
public interface RebuildOperation {
}
