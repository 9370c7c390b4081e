package app.core;

/** The scheduler's settings. */
public final class SchedulerConfig {
    /** The most threads the coroutine scheduler runs at once. */
    public static final int maxPoolSize = (1 << 21) - 2;
}
