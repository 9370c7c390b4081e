package app.core;

import android.os.Bundle;

/** Logs an event given as a bundle. */
public interface BundleEventLogger {
    void logEvent(Bundle params);
}
