package app.core;

/** How long an I/O operation may wait: a timeout in nanoseconds, 0 for none. */
public class IoTimeout {
    public long timeoutNanos;
}
