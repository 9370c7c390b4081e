/*
 * Stand-in for a Flutter plugin internal (io.flutter.plugins.firebase.crashlytics.FlutterFirebaseCrashlyticsPlugin); the plugin is not served
 * and Flutter is not rebuilt (an engine). It has only the minified members that app.core calls,
 * which nothing in the app reaches: they do nothing and give null.
 */
package io.flutter.plugins.firebase.crashlytics;

public final class FlutterFirebaseCrashlyticsPlugin {
    public static void e(FlutterFirebaseCrashlyticsPlugin plugin, Object completion, Object app) {
    }
}
