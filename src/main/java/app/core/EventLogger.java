package app.core;

import android.os.Bundle;
import android.util.Log;

/** Logs analytics events: the app's own with origin and time, and the crash reporter's bundles. */
public abstract class EventLogger extends ScionComponent {
    public abstract void logCrashEvent(Bundle bundle);

    public void logEventInternal(String origin, String name, Bundle params, boolean notifyListeners, boolean checkName, long timestampMillis) {
        Log.v("EventLogger", "Logging event " + origin + ":" + name + " at " + timestampMillis + ": " + params);
    }
}
