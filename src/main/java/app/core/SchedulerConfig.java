package app.core;

/** The schedulers' settings: the coroutine scheduler's pool and the upload scheduler's schedules. */
public final class SchedulerConfig {
    /** The most threads the coroutine scheduler runs at once. */
    public static final int maxPoolSize = (1 << 21) - 2;

    /** The upload scheduler's clock and each priority's schedule. */
    public final Clock clock;
    public final java.util.Map<Priority, ConfigValue> values;

    public SchedulerConfig(Clock clock, java.util.Map<Priority, ConfigValue> values) {
        this.clock = clock;
        this.values = values;
    }
}
