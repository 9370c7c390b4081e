package app.core;

/** A serialization error with a message (library leftover). */
public class BaseException extends IllegalArgumentException {
    public BaseException(String message) {
        super(message);
    }

    public BaseException(int index) {
        super("An unknown field for index " + index);
    }

    public BaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
