package app.core;

/**
 * The recorder's state as the Dart side numbers it.
 */
public enum RecordState {
    PAUSE(0),
    RECORD(1),
    STOP(2);

    public final int value;

    RecordState(int value) {
        this.value = value;
    }
}
