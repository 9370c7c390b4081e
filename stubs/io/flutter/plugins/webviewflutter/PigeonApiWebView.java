/*
 * Stand-in for a Flutter plugin internal (io.flutter.plugins.webviewflutter.PigeonApiWebView); the plugin is not served
 * and Flutter is not rebuilt (an engine). It has only the minified members that app.core calls,
 * which nothing in the app reaches: they do nothing and give null.
 */
package io.flutter.plugins.webviewflutter;

import io.flutter.plugin.common.BasicMessageChannel;

public final class PigeonApiWebView {
    public static final class Companion {
        public static Object s(BasicMessageChannel.Reply reply, Object args) {
            return null;
        }
    }
}
