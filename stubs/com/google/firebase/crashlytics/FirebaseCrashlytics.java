/*
 * Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics.FirebaseCrashlytics), which
 * is not served here and reports to an outside service. It keeps the custom keys, the log lines
 * and the recorded exceptions of the process, and writes each to the Android log.
 */
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public final Map<String, Object> keys = new LinkedHashMap<>();
    public final List<String> logs = new ArrayList<>();
    public final List<Throwable> exceptions = new ArrayList<>();
    public boolean collectionEnabled;

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public synchronized void log(String message) {
        logs.add(message);
        Log.i(TAG, message);
    }

    public synchronized void setCustomKey(String key, String value) {
        keys.put(key, value);
        Log.i(TAG, key + " = " + value);
    }

    public synchronized void setCustomKey(String key, int value) {
        keys.put(key, value);
        Log.i(TAG, key + " = " + value);
    }

    public synchronized void recordException(Throwable error) {
        exceptions.add(error);
        Log.w(TAG, "non-fatal", error);
    }
}
