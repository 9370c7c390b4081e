package app.core;

import android.util.Log;

/**
 * The transport runtime: its uploader sends the events waiting for a destination (no backend is
 * reachable here, so it logs the request).
 */
public final class TransportRegistry {
    private static final TransportRegistry INSTANCE = new TransportRegistry();

    public final Uploader uploader = new Uploader();

    public static TransportRegistry getInstance() {
        return INSTANCE;
    }

    public static final class Uploader {
        public void upload(InstanceUtils context, int attempt) {
            Log.d(CacheConstants.logTag("Uploader"), "upload " + context.backendName + " priority=" + context.priority + " attempt=" + attempt);
        }
    }
}
