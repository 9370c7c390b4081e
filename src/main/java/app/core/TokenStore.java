package app.core;

/** Keeps the session's tokens. */
public interface TokenStore {
}
