package app.core;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * The crash reporter of the process.
 */
public final class CrashReporter {
    public final CrashController controller = new CrashController();
    public final MetadataStore metadata = new MetadataStore(new ParseOptions(0));
    public Payload settingsProvider;
    /** The app's context, once the reporter has one. */
    public Context context;

    public void putFlag(String key, Boolean value) {
        setKey(key, String.valueOf(value));
    }

    public void setKey(String key, String value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    /** An exception reported from Dart: written as a non-fatal (or fatal) event of the session. */
    public void handleException(Payload settings, Thread thread, Throwable error, boolean onDemand) {
        controller.reportCoordinator.persistEvent(error, thread, onDemand ? "on-demand" : "crash",
                new EventMetadata(controller.getCurrentSessionId(), System.currentTimeMillis() / 1000L, null), !onDemand);
    }
}
