package app.core;

import android.os.Bundle;
import android.util.Log;

/** Logs the measurement service's events with their origin. */
public final class EventDispatcher extends ScionComponent {
    public void logEvent(String origin, String name, Bundle params) {
        Log.v("EventDispatcher", "Logging event " + origin + ":" + name + ": " + params);
    }
}
