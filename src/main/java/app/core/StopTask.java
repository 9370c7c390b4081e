/*
 * Copies the user id into the crash reporter's custom keys only when its mark shows a change,
 * reading the id and clearing the mark under the reference's lock so two runs cannot both write
 * the same change.
 */
package app.core;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.concurrent.atomic.AtomicMarkableReference;

/**
 * Kind 20: writes a changed user id to the crash reports and clears its mark.
 */
public final class StopTask implements Runnable {
    public final MetadataStore metadata;
    public final int kind;

    public StopTask(MetadataStore metadata, int kind) {
        this.metadata = metadata;
        this.kind = kind;
    }

    @Override
    public void run() {
        AtomicMarkableReference<String> userId = (AtomicMarkableReference<String>) metadata.userId;
        String id;
        synchronized (userId) {
            if (!userId.isMarked()) return;
            id = userId.getReference();
            userId.set(id, false);
        }
        // A null id is written as the text "null" by String.valueOf.
        FirebaseCrashlytics.getInstance().setCustomKey("user_id", String.valueOf(id));
    }
}
