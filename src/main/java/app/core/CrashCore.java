package app.core;

/**
 * The crash reporter with its on-demand exception counters.
 */
public final class CrashCore {
    public final CrashReporter reporter = new CrashReporter();
    public final ExceptionCounters counters = new ExceptionCounters();

    /** The background start with the crash settings: the reporter takes them. */
    public void dispatch(Payload settings) {
        reporter.settingsProvider = settings;
    }
}
