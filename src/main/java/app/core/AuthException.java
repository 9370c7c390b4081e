package app.core;

/**
 * A refused auth call; its message is already in the launcher's words.
 */
public class AuthException extends Exception {
    public AuthException(String message) {
        super(message);
    }
}
