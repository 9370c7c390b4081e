package app.core;

/** A waiter held in a slot of a segment, which frees the slot when the waiter is cancelled. */
public interface SegmentWaiter {
    void invokeOnCancellation(WaiterSegment segment, int index);
}
