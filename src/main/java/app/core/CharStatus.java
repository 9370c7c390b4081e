package app.core;

/** A setting's status, stored as one character. */
public enum CharStatus {
    UNINITIALIZED('-'),
    DENIED('0'),
    GRANTED('1');

    public final char code;

    CharStatus(char code) {
        this.code = code;
    }
}
