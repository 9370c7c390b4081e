/*
 * Enum of three message event kinds, each bound to the fixed integer 0, 1 or 2, which getNumber
 * exposes.
 */
package app.core;

public enum MessageEventType implements NumberedEnum {
    UNKNOWN_EVENT(0),
    MESSAGE_DELIVERED(1),
    MESSAGE_OPEN(2);

    public final int number;

    MessageEventType(int value) {
        this.number = value;
    }

    @Override
    public final int getNumber() {
        return number;
    }
}
