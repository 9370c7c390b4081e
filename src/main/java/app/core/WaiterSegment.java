package app.core;

/** A segment of a waiter queue. */
public interface WaiterSegment {
    /** The waiter in slot index was cancelled. */
    void onCancellation(int index);
}
