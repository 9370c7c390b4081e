package app.core;

/** A clock given to the parts that read the time. */
public final class ClockWrapper implements Clock {
    public final Clock clock;

    public ClockWrapper(Clock clock) {
        this.clock = clock;
    }

    @Override
    public long getCurrentTimeMillis() {
        return clock.getCurrentTimeMillis();
    }
}
