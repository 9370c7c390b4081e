package app.core;

/**
 * A non-fatal report of an earlier exit: it carries the summary as its message.
 */
public final class MarkedException extends Exception {
    public MarkedException(String message) {
        super(message);
    }
}
