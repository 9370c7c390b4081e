package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Launcher globals: the device's GPU texture type, short messages, and the queue that runs the
 * launcher's fetch requests one after another off the main thread.
 */
public final class CacheConstants {
    private static CacheConstants instance;

    /** Texture type of this device's GPU (pvr, dxt or etc), which picks the data files. */
    public static String currentGpu;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static synchronized CacheConstants obtain(Context context) {
        if (instance == null) {
            instance = new CacheConstants();
        }
        return instance;
    }

    public void add(Runnable request) {
        executor.execute(request);
    }

    /** The log tag of a transport-runtime part, as TaskRunner 27 logs under it. */
    public static String logTag(String name) {
        return "TransportRuntime." + name;
    }

    /** Shows a short message; safe from any thread. */
    public static void showMessage(Context context, String message) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
    }}
