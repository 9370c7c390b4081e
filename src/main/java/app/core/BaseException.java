package app.core;

/** A serialization error with a message (library leftover). */
public class BaseException extends IllegalArgumentException {
    public BaseException(String message) {
        super(message);
    }

    public BaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
