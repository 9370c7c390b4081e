package app.core;

import android.content.Intent;

/**
 * Handles one incoming push-message intent.
 */
public interface IntentProcessor {
    void processIntent(Intent intent);
}
