/*
 * Stand-in for Flutter's engine (io.flutter.embedding.engine.FlutterEngine). Flutter is not served
 * by a registry and is not rebuilt here: it is an engine. No Dart runs; its messenger keeps the
 * handlers that Java registers, so a host (the host harness, tests) can play the Dart side.
 */
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.renderer.FlutterRenderer;
import io.flutter.embedding.engine.systemchannels.LifecycleChannel;
import io.flutter.embedding.engine.systemchannels.PlatformChannel;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final FlutterRenderer renderer = new FlutterRenderer();
    private final LifecycleChannel lifecycleChannel = new LifecycleChannel();
    private final PlatformChannel platformChannel = new PlatformChannel();

    public FlutterEngine(Context context) {
    }

    public FlutterEngine(Context context, String[] dartVmArgs, boolean automaticallyRegisterPlugins) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public FlutterRenderer getRenderer() {
        return renderer;
    }

    public LifecycleChannel getLifecycleChannel() {
        return lifecycleChannel;
    }

    public PlatformChannel getPlatformChannel() {
        return platformChannel;
    }

    /** Drops every handler, so nothing reaches Java through this engine any more. */
    public void destroy() {
        dartExecutor.handlers.clear();
    }
}
