package app.core;

/** One event of a crash-report session, as the session store writes it. */
public final class CrashEvent {
}
