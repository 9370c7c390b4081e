/*
 * Stand-in for a Flutter plugin internal (io.flutter.plugins.webviewflutter.WebViewClientProxyApi); the plugin is not served
 * and Flutter is not rebuilt (an engine). It has only the minified members that app.core calls,
 * which nothing in the app reaches: they do nothing and give null.
 */
package io.flutter.plugins.webviewflutter;

import android.webkit.ClientCertRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public final class WebViewClientProxyApi {
    public static final class WebViewClientCompatImpl {
        public static void p(WebViewClientCompatImpl impl, WebView view, ClientCertRequest request) { }
        public static void A(WebViewClientCompatImpl impl, WebView view, WebResourceRequest request) { }
        public static Object a(Object args) { return null; }
        public static Object f(Object args) { return null; }
        public static Object g(Object args) { return null; }
        public static Object i(Object args) { return null; }
        public static Object n(Object args) { return null; }
        public static Object o(Object args) { return null; }
        public static Object q(Object args) { return null; }
        public static Object s(Object args) { return null; }
        public static Object v(Object args) { return null; }
        public static Object w(Object args) { return null; }
        public static Object x(Object args) { return null; }
        public static Object B(Object args) { return null; }
        public static Object C(Object args) { return null; }
        public static Object D(Object args) { return null; }
        public static Object E(Object args) { return null; }
        public static Object F(Object args) { return null; }
    }

    public static final class WebViewClientImpl {
        public static void s(WebViewClientImpl impl, WebView view, WebResourceRequest request) { }
        public static void j(WebViewClientImpl impl, WebView view, ClientCertRequest request) { }
        public static Object i(Object args) { return null; }
        public static Object F(Object args) { return null; }
    }
}
