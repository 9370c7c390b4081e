/*
 * Stand-in for Flutter's loader (io.flutter.embedding.engine.loader.FlutterLoader); Flutter is not
 * served and not rebuilt (an engine). There is no native library to load: it only records that
 * initialization was done.
 */
package io.flutter.embedding.engine.loader;

import android.content.Context;

public final class FlutterLoader {
    private boolean initialized;

    public boolean initialized() {
        return initialized;
    }

    public void startInitialization(Context applicationContext) {
    }

    public void ensureInitializationComplete(Context applicationContext, String[] args) {
        initialized = true;
    }
}
