/*
 * Applies one data patch on a worker thread and reports back on the main thread: run hands the
 * URL, base file, hash and size to ClientOptions.dataPatchApply, then posts dataPatchFinish with
 * the loader, item and outcome to the main Handler. Any throwable from the apply step counts as
 * failure, so the finish callback is posted on every run.
 */
package com.wellalin.online.core;

import android.os.Handler;
import android.util.Log;

import java.io.File;

class DataPatchTask implements Runnable {
    final String patchUrl;
    final File base;
    final String sha;
    final int size;
    final String path;
    final Handler main;
    final Object loader;
    /**
     * loader and item are never used here, only passed on to dataPatchFinish.
     */
    final Object item;

    DataPatchTask(String patchUrl, File base, String sha, int size, String path, Handler main, Object loader, Object item) {
        this.patchUrl = patchUrl;
        this.base = base;
        this.sha = sha;
        this.size = size;
        this.path = path;
        this.main = main;
        this.loader = loader;
        this.item = item;
    }

    public void run() {
        boolean done;
        try {
            done = ClientOptions.dataPatchApply(patchUrl, base, sha, size);
        } catch (Throwable e) {
            Log.w("Downloader", "patch " + path + " failed: " + e);
            done = false;
        }
        // Copied into a final local so the anonymous Runnable can capture it.
        final boolean result = done;
        main.post(new Runnable() {
            public void run() {
                ClientOptions.dataPatchFinish(loader, item, result);
            }
        });
    }
}
