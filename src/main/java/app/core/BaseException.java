package app.core;

/** A serialization error with a message (library leftover). */
public class BaseException extends IllegalArgumentException {
    public BaseException(String message) {
        super(message);
    }
}
