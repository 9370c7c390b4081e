package app.core;

import android.app.Application;

import io.flutter.FlutterInjector;

/**
 * Starts unpacking the Flutter bundle in the background at process start, so the lobby's engine
 * finds it ready.
 */
public final class BundleExtractor {
    private BundleExtractor() {}

    public static void extractBundleAsync(Application application) {
        FlutterInjector.instance().flutterLoader().startInitialization(application);
    }
}
