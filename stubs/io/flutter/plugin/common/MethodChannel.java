/*
 * Stand-in for Flutter's method channel (io.flutter.plugin.common.MethodChannel); Flutter is not
 * served and not rebuilt (an engine). No Dart runs: a call Java sends goes to the host that plays
 * Dart (field dart); when none answers it, a call with a Result gets notImplemented() on the main
 * looper, as from a Dart side with no handler, and every caller takes its own fallback.
 */
package io.flutter.plugin.common;

import android.os.Handler;
import android.os.Looper;

import io.flutter.embedding.engine.dart.DartExecutor;

public class MethodChannel {
    /** The host's part of Dart: sees each call Java sends; true when it answered the result itself. */
    public interface Dart {
        boolean onJavaCall(String channel, String method, Object arguments, Result result);
    }

    /** Set by a host that plays Dart (the host harness, tests); null when there is no Dart side. */
    public static Dart dart;

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, null);
    }

    public void invokeMethod(String method, Object arguments, Result callback) {
        Dart host = dart;
        if (host != null && host.onJavaCall(name, method, arguments, callback)) return;
        if (callback != null) new Handler(Looper.getMainLooper()).post(callback::notImplemented);
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        if (!(messenger instanceof DartExecutor)) return;
        if (handler == null) ((DartExecutor) messenger).handlers.remove(name);
        else ((DartExecutor) messenger).handlers.put(name, handler);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }
}
