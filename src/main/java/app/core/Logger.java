package app.core;

import android.util.Log;

/** Disconnects an API client with a reason (library leftover). */
public final class Logger {
    public boolean connected = true;

    public void disconnect(String reason) {
        connected = false;
        Log.i("GoogleApiClient", reason);
    }
}
