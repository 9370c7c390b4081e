/*
 * Function object whose kind, fixed at construction, selects one of thirty branches in invoke.
 * Most kinds cast the argument to MessageArgs and forward it to a static method of a webview
 * plugin proxy class, returning that method's result unchanged. Three kinds work differently: kind
 * 0 keeps an element only if it is a TaskDispatcher, kind 2 logs a DataStore CorruptionException
 * and returns the default session configs, and kind 4 tests the argument for null. Passing an
 * argument of the wrong type for the chosen kind fails with ClassCastException.
 */
package app.core;

import android.util.Log;

import androidx.datastore.core.CorruptionException;

import io.flutter.plugins.webviewflutter.DownloadListenerProxyApi;
import io.flutter.plugins.webviewflutter.JavaScriptChannel;
import io.flutter.plugins.webviewflutter.WebChromeClientProxyApi;
import io.flutter.plugins.webviewflutter.WebViewClientProxyApi;

public final class ProxyInvoker implements ValueFunction {
    /**
     * Set once in the constructor. Values 0 to 28 each select their own branch, and any other
     * value, negative ones included, falls to the default branch.
     */
    public final int kind;

    public ProxyInvoker(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object p0) {
        switch (kind) {
            case 0:
                ExecutionContext.Element element = (ExecutionContext.Element) p0;
                // Returns the element itself when it is a TaskDispatcher and null otherwise; a
                // null element also gives null, because instanceof is false for null.
                return element instanceof TaskDispatcher ? (TaskDispatcher) element : null;
            case 1:
                MessageArgs messageArgs = (MessageArgs) p0;
                // Kinds 1 and 3 forward to the download-listener and JavaScript-channel proxies
                // and pass back whatever value those return.
                return DownloadListenerProxyApi.DownloadListenerImpl.a(messageArgs);
            case 2:
                CorruptionException exception = (CorruptionException) p0;
                // The cast comes first, and a null argument survives it; checkNotNullParameter
                // then rejects that null.
                KotlinChecks.checkNotNullParameter(exception, "ex");
                // After logging, the method returns SessionConfigsDefaults.DEFAULT, so a corrupt
                // store produces defaults instead of propagating the exception.
                Log.w("FirebaseSessions", "CorruptionException in session configs DataStore", exception);
                return SessionConfigsDefaults.DEFAULT;
            case 3:
                MessageArgs messageArgs2 = (MessageArgs) p0;
                return JavaScriptChannel.b(messageArgs2);
            case 4:
                // Returns Boolean.TRUE for a null argument and Boolean.FALSE for anything else,
                // for example FALSE for an empty string.
                return Boolean.valueOf(p0 == null);
            case 5:
                MessageArgs messageArgs3 = (MessageArgs) p0;
                // Kinds 5 to 11 each forward to a different static method of WebChromeClientImpl.
                // The pairing of kind to method is fixed only by these cases, so swapping two
                // cases changes which callback a given kind reaches.
                return WebChromeClientProxyApi.WebChromeClientImpl.i(messageArgs3);
            case 6:
                MessageArgs messageArgs4 = (MessageArgs) p0;
                return WebChromeClientProxyApi.WebChromeClientImpl.d(messageArgs4);
            case 7:
                MessageArgs messageArgs5 = (MessageArgs) p0;
                return WebChromeClientProxyApi.WebChromeClientImpl.e(messageArgs5);
            case 8:
                MessageArgs messageArgs6 = (MessageArgs) p0;
                return WebChromeClientProxyApi.WebChromeClientImpl.j(messageArgs6);
            case 9:
                MessageArgs messageArgs7 = (MessageArgs) p0;
                return WebChromeClientProxyApi.WebChromeClientImpl.c(messageArgs7);
            case 10:
                MessageArgs messageArgs8 = (MessageArgs) p0;
                return WebChromeClientProxyApi.WebChromeClientImpl.g(messageArgs8);
            case 11:
                MessageArgs messageArgs9 = (MessageArgs) p0;
                return WebChromeClientProxyApi.WebChromeClientImpl.h(messageArgs9);
            case 12:
                MessageArgs messageArgs10 = (MessageArgs) p0;
                // Kinds 12 to 27 go to WebViewClientCompatImpl, while kind 28 and the default
                // branch use WebViewClientImpl.
                return WebViewClientProxyApi.WebViewClientCompatImpl.g(messageArgs10);
            case 13:
                MessageArgs messageArgs11 = (MessageArgs) p0;
                return WebViewClientProxyApi.WebViewClientCompatImpl.s(messageArgs11);
            case 14:
                MessageArgs messageArgs12 = (MessageArgs) p0;
                return WebViewClientProxyApi.WebViewClientCompatImpl.q(messageArgs12);
            case 15:
                MessageArgs messageArgs13 = (MessageArgs) p0;
                return WebViewClientProxyApi.WebViewClientCompatImpl.F(messageArgs13);
            case 16:
                MessageArgs messageArgs14 = (MessageArgs) p0;
                return WebViewClientProxyApi.WebViewClientCompatImpl.D(messageArgs14);
            case 17:
                MessageArgs messageArgs15 = (MessageArgs) p0;
                return WebViewClientProxyApi.WebViewClientCompatImpl.B(messageArgs15);
            case 18:
                MessageArgs messageArgs16 = (MessageArgs) p0;
                return WebViewClientProxyApi.WebViewClientCompatImpl.f(messageArgs16);
            case 19:
                MessageArgs messageArgs17 = (MessageArgs) p0;
                return WebViewClientProxyApi.WebViewClientCompatImpl.i(messageArgs17);
            case 20:
                MessageArgs messageArgs18 = (MessageArgs) p0;
                return WebViewClientProxyApi.WebViewClientCompatImpl.v(messageArgs18);
            case 21:
                MessageArgs messageArgs19 = (MessageArgs) p0;
                return WebViewClientProxyApi.WebViewClientCompatImpl.a(messageArgs19);
            case 22:
                MessageArgs messageArgs20 = (MessageArgs) p0;
                return WebViewClientProxyApi.WebViewClientCompatImpl.o(messageArgs20);
            case 23:
                MessageArgs messageArgs21 = (MessageArgs) p0;
                return WebViewClientProxyApi.WebViewClientCompatImpl.n(messageArgs21);
            case 24:
                MessageArgs messageArgs22 = (MessageArgs) p0;
                return WebViewClientProxyApi.WebViewClientCompatImpl.w(messageArgs22);
            case 25:
                MessageArgs messageArgs23 = (MessageArgs) p0;
                return WebViewClientProxyApi.WebViewClientCompatImpl.C(messageArgs23);
            case 26:
                MessageArgs messageArgs24 = (MessageArgs) p0;
                return WebViewClientProxyApi.WebViewClientCompatImpl.x(messageArgs24);
            case 27:
                MessageArgs messageArgs25 = (MessageArgs) p0;
                return WebViewClientProxyApi.WebViewClientCompatImpl.E(messageArgs25);
            case 28:
                MessageArgs messageArgs26 = (MessageArgs) p0;
                return WebViewClientProxyApi.WebViewClientImpl.i(messageArgs26);
            default:
                MessageArgs messageArgs27 = (MessageArgs) p0;
                // Kind 29 and every kind not listed above reach this branch, so a kind of 40 or -1
                // also casts its argument to MessageArgs and calls WebViewClientImpl.F.
                return WebViewClientProxyApi.WebViewClientImpl.F(messageArgs27);
        }
    }
}
