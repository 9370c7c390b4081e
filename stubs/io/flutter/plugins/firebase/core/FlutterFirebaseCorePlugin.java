/*
 * Stand-in for a Flutter plugin internal (io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin); the plugin is not served
 * and Flutter is not rebuilt (an engine). It has only the minified members that app.core calls,
 * which nothing in the app reaches: they do nothing and give null.
 */
package io.flutter.plugins.firebase.core;

public final class FlutterFirebaseCorePlugin {
    public static void j(String name, Object completion) {
    }

    public static void m(FlutterFirebaseCorePlugin plugin, Object options, Object completion) {
    }
}
