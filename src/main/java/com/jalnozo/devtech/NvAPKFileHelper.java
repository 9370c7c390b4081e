package com.jalnozo.devtech;

import android.content.Context;

/**
 * Holds the context through which the engine's APK file reads are made. One instance per
 * process.
 */
public class NvAPKFileHelper {
    private static final NvAPKFileHelper instance = new NvAPKFileHelper();
    private Context context;

    public static NvAPKFileHelper getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
