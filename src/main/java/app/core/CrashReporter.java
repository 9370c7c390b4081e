package app.core;

/**
 * The crash reporter of the process.
 */
public final class CrashReporter {
    public final CrashController controller = new CrashController();
}
