/*
 * Stand-in for a Flutter plugin internal (io.flutter.plugins.webviewflutter.AndroidWebkitLibraryPigeonInstanceManager); the plugin is not served
 * and Flutter is not rebuilt (an engine). It has only the minified members that app.core calls,
 * which nothing in the app reaches: they do nothing and give null.
 */
package io.flutter.plugins.webviewflutter;

public final class AndroidWebkitLibraryPigeonInstanceManager {
    public static void a(AndroidWebkitLibraryPigeonInstanceManager manager) {
    }
}
