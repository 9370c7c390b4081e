/*
 * Stand-in for a Flutter plugin internal (io.flutter.plugins.webviewflutter.PigeonApiSslCertificate); the plugin is not served
 * and Flutter is not rebuilt (an engine). It has only the minified members that app.core calls,
 * which nothing in the app reaches: they do nothing and give null.
 */
package io.flutter.plugins.webviewflutter;

import io.flutter.plugin.common.BasicMessageChannel;

public final class PigeonApiSslCertificate {
    public static final class Companion {
        public static void a(PigeonApiSslCertificate api, Object message, BasicMessageChannel.Reply reply) { }
        public static void b(PigeonApiSslCertificate api, Object message, BasicMessageChannel.Reply reply) { }
        public static void c(PigeonApiSslCertificate api, Object message, BasicMessageChannel.Reply reply) { }
        public static void d(PigeonApiSslCertificate api, Object message, BasicMessageChannel.Reply reply) { }
        public static void e(PigeonApiSslCertificate api, Object message, BasicMessageChannel.Reply reply) { }
    }
}
