/*
 * Stand-in for a Flutter plugin internal (io.flutter.plugins.webviewflutter.WebChromeClientProxyApi); the plugin is not served
 * and Flutter is not rebuilt (an engine). It has only the minified members that app.core calls,
 * which nothing in the app reaches: they do nothing and give null.
 */
package io.flutter.plugins.webviewflutter;

import android.webkit.JsPromptResult;

public final class WebChromeClientProxyApi {
    public static final class WebChromeClientImpl {
        public static Object a(WebChromeClientImpl impl, JsPromptResult result, ResultCompat value) { return null; }
        public static Object c(Object args) { return null; }
        public static Object d(Object args) { return null; }
        public static Object e(Object args) { return null; }
        public static Object g(Object args) { return null; }
        public static Object h(Object args) { return null; }
        public static Object i(Object args) { return null; }
        public static Object j(Object args) { return null; }
    }
}
