/*
 * Stand-in for a Flutter plugin internal (io.flutter.plugins.webviewflutter.PigeonApiView); the plugin is not served
 * and Flutter is not rebuilt (an engine). It has only the minified members that app.core calls,
 * which nothing in the app reaches: they do nothing and give null.
 */
package io.flutter.plugins.webviewflutter;

import io.flutter.plugin.common.BasicMessageChannel;

public final class PigeonApiView {
    public static final class Companion {
        public static void a(PigeonApiView api, Object message, BasicMessageChannel.Reply reply) { }
        public static void b(PigeonApiView api, Object message, BasicMessageChannel.Reply reply) { }
        public static void c(PigeonApiView api, Object message, BasicMessageChannel.Reply reply) { }
        public static void d(PigeonApiView api, Object message, BasicMessageChannel.Reply reply) { }
        public static void e(PigeonApiView api, Object message, BasicMessageChannel.Reply reply) { }
        public static void f(PigeonApiView api, Object message, BasicMessageChannel.Reply reply) { }
    }
}
