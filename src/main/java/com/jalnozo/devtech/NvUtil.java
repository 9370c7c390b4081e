package com.jalnozo.devtech;

import android.app.Activity;

/**
 * Holds the game activity for the engine's utility calls. One instance per process.
 */
public class NvUtil {
    private static final NvUtil instance = new NvUtil();
    private Activity activity;

    public static NvUtil getInstance() {
        return instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
