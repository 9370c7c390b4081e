/*
 * Adapts a PrerenderOperationCallback to a WebView ValueCallback. The kind fixed at construction
 * decides whether a received value reports activation or an error.
 */
package app.core;

import android.webkit.ValueCallback;

import androidx.webkit.PrerenderOperationCallback;
import androidx.webkit.PrerenderException;

public final class CallbackAdapter implements ValueCallback {
    public final int kind;
    public final PrerenderOperationCallback callback;

    public CallbackAdapter(PrerenderOperationCallback callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void onReceiveValue(Object value) {
        // Kinds 0 and 2 ignore the value and report activation. Kind 1 and any other kind cast the
        // value to Throwable and pass it to onError wrapped in a PrerenderException.
        switch (kind) {
            case 0:
                callback.onPrerenderActivated();
                break;
            case 1:
                callback.onError(new PrerenderException("Prerender operation failed", (Throwable) value));
                break;
            case 2:
                callback.onPrerenderActivated();
                break;
            default:
                callback.onError(new PrerenderException("Prerender operation failed", (Throwable) value));
                break;
        }
    }
}
