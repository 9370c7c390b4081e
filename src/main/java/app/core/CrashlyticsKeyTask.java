/*
 * Runnable that applies one key/value pair to the reporter of a CrashCore, choosing the path by
 * kind. Kind 0 puts the pair into the reporter's metadata store. If that store rejects it with
 * IllegalArgumentException, the exception is logged and dropped, unless the app is debuggable, in
 * which case it is rethrown. Any other kind calls the reporter's setKey.
 */
package app.core;

import android.content.Context;
import android.util.Log;

public final class CrashlyticsKeyTask implements Runnable {
    public final CrashCore owner;
    public final String key;
    public final String value;
    public final int kind;

    public CrashlyticsKeyTask(CrashCore owner, String key, String value, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.key = key;
        this.value = value;
    }

    @Override
    public final void run() {
        // Only 0 is handled separately; every other kind value, negative ones included, takes the
        // default branch.
        switch (kind) {
            case 0:
                String key = this.key;
                String value = this.value;
                CrashReporter helper = owner.reporter;
                try {
                    // The metadata object is cast to KeyValueStore; if it has another type, the
                    // resulting ClassCastException is not caught here.
                    KeyValueStore userMetadata = (KeyValueStore) helper.metadata.metadata;
                    userMetadata.put(key, value);
                } catch (IllegalArgumentException e) {
                    Context context = helper.context;
                    // Debuggable builds rethrow instead of ignoring the bad key
                    if ((context == null || (context.getApplicationInfo().flags & 2) == 0)) {
                        Log.e("FirebaseCrashlytics", "Attempting to set custom attribute with null key, ignoring.", null);
                    } else {
                        throw e;
                    }
                }
                return;
            default:
                owner.reporter.setKey(this.key, this.value);
                return;
        }
    }
}
