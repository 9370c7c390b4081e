/*
 * Background body of a player-count probe: it fetches counts with queryCounts, stores them in the
 * static fields of ConnectionDiagnostics and the preferences cache, and posts onChange to the main
 * looper when they differ. On every path, including a null result or a failure, the finally block
 * clears countQueryRunning so refreshServerCounts can start the next probe.
 */
package com.wellalin.online.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Button;

class ServerCountTask implements Runnable {
    final String target;
    final int port;
    final Context app;
    final Runnable onChange;
    /**
     * Mutable and set only by attach, which uses an instance just to carry these two; on the count
     * path they stay null.
     */
    Activity activity;
    Button button;

    ServerCountTask(String target, int port, Context app, Runnable onChange) {
        this.target = target;
        this.port = port;
        this.app = app;
        this.onChange = onChange;
    }

    public void run() {
        try {
            int[] counts = ConnectionDiagnostics.queryCounts(target, port);
            // A failed probe keeps the previous counts and cache; it still clears the running flag
            // in finally.
            if (counts == null) return;
            // Compared before the fields are overwritten, so onChange fires only on a real change.
            boolean changed = counts[0] != ConnectionDiagnostics.serverPlayers
                    || counts[1] != ConnectionDiagnostics.serverCapacity;
            ConnectionDiagnostics.serverPlayers = counts[0];
            ConnectionDiagnostics.serverCapacity = counts[1];
            if (app != null) {
                try {
                    // The name matches COUNT_PREFS, and "at" is wall-clock time, so
                    // refreshServerCounts can judge the age of these counts after a restart.
                    app.getSharedPreferences("vs_launcher_counts", Context.MODE_PRIVATE)
                            .edit().putInt("players", counts[0]).putInt("capacity", counts[1])
                            .putLong("at", System.currentTimeMillis()).apply();
                } catch (Throwable cacheFailure) {
                }
            }
            if (changed && onChange != null) {
                new Handler(Looper.getMainLooper()).post(onChange);
            }
        } catch (Throwable failure) {
            Log.w("ViceServerCount", "player count query failed", failure);
        } finally {
            ConnectionDiagnostics.countQueryRunning.set(false);
        }
    }
}
