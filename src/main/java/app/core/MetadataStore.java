package app.core;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.concurrent.atomic.AtomicMarkableReference;

/**
 * The crash reports' user metadata: the user id (marked when not yet written) and the workers.
 */
public final class MetadataStore {
    public final Object userId = new AtomicMarkableReference<String>(null, false);
    public final Object executors;
    /** The custom keys of the reports; a key must not be null. */
    public final KeyValueStore<String, String> metadata = (key, value) -> {
        if (key == null) {
            throw new IllegalArgumentException("Custom attribute key must not be null.");
        }
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    };

    public MetadataStore(ParseOptions executors) {
        this.executors = executors;
    }
}
