package app.core;

/**
 * The session is no longer valid (401): the user has to sign in again.
 */
public final class SessionException extends AuthException {
    public SessionException(String message) {
        super(message);
    }
}
