package app.core;

import android.webkit.ValueCallback;

import androidx.webkit.PrerenderOperationCallback;
import androidx.webkit.internal.WebViewProviderAdapter;

public final class CallbackAdapter implements ValueCallback {
    public final int kind;
    public final PrerenderOperationCallback callback;

    public CallbackAdapter(PrerenderOperationCallback callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void onReceiveValue(Object value) {
        switch (kind) {
            case 0:
                WebViewProviderAdapter.c(callback, (Void) value);
                break;
            case 1:
                WebViewProviderAdapter.a(callback, (Throwable) value);
                break;
            case 2:
                WebViewProviderAdapter.b(callback, (Void) value);
                break;
            default:
                WebViewProviderAdapter.d(callback, (Throwable) value);
                break;
        }
    }
}
