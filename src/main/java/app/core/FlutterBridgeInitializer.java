package app.core;

import android.app.Activity;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Made once by the game activity's systemInit, before the Flutter fragment. The overlay bridges
 * reach the engine through the activity's flutterEngine field themselves, so this only pairs the
 * activity with the engine its Flutter UI runs on.
 */
public final class FlutterBridgeInitializer {
    public final Activity activity;
    public final FlutterEngine engine;

    public FlutterBridgeInitializer(Activity activity, FlutterEngine engine) {
        this.activity = activity;
        this.engine = engine;
    }
}
