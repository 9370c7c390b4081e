/*
 * Exception that passes its message to BaseException from either constructor.
 */
package app.core;

public final class MessageException extends BaseException {

    public MessageException(String message) {
        super(message);
    }

    public MessageException(String message, int code) {
        super(message);
    }
}
