/*
 * Stand-in for a Flutter plugin internal (io.flutter.plugins.webviewflutter.PigeonApiCookieManager); the plugin is not served
 * and Flutter is not rebuilt (an engine). It has only the minified members that app.core calls,
 * which nothing in the app reaches: they do nothing and give null.
 */
package io.flutter.plugins.webviewflutter;

import io.flutter.plugin.common.BasicMessageChannel;

public final class PigeonApiCookieManager {
    public static final class Companion {
        public static Object c(BasicMessageChannel.Reply reply, Object args) {
            return null;
        }
    }
}
