package app.core;

/** A device state that a scheduled upload waits for. */
public enum SchedulerFlag {
    DEVICE_IDLE
}
