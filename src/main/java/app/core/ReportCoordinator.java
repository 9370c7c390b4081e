package app.core;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Writes crash-report events; here they go to the crash reports of the process.
 */
public final class ReportCoordinator {
    public void persistEvent(Throwable error, Thread thread, String type, EventMetadata metadata, boolean fatal) {
        FirebaseCrashlytics.getInstance().log(type + " [" + thread.getName() + "] session " + metadata.sessionId);
        FirebaseCrashlytics.getInstance().recordException(error);
    }
}
