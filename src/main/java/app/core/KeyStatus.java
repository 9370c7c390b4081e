package app.core;

/** The state of a key in a key set. */
public enum KeyStatus {
    ENABLED,
    DISABLED,
    DESTROYED
}
