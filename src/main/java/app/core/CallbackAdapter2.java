/*
 * A single callback type whose invoke behaviour is chosen by kind, with target and argument cast
 * to a different type for each kind. Kinds 0 and 2 return Done.INSTANCE and kind 1 returns null;
 * any other kind returns the web-chrome helper's result.
 */
package app.core;

import android.webkit.JsPromptResult;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;

import io.flutter.plugins.webviewflutter.ResultCompat;
import io.flutter.plugins.webviewflutter.WebChromeClientProxyApi;

public final class CallbackAdapter2 implements ValueFunction {
    public final int kind;
    public final Object target;
    public final Object argument;

    public CallbackAdapter2(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            // Kind 0 cancels the pending ScheduledBlock on the target's handler.
            case 0:
                ((HandlerDispatcher) this.target).handler.removeCallbacks((ScheduledBlock) this.argument);
                return Done.INSTANCE;
            case 1:
                // Kind 1 runs inside a preferences edit: obj is the mutable preferences, the
                // string is stored under VALUE_KEY, and then the store is notified with the same
                // edit.
                MutablePreferences edit = (MutablePreferences) obj;
                PreferenceStore store = (PreferenceStore) this.target;
                Preferences.Key key = PreferenceStore.VALUE_KEY;
                String str = (String) this.argument;
                edit.set(key, str);
                store.onValueStored(edit, str);
                return null;
            case 2:
                ((CancellableContinuationWrapper) this.argument).getClass();
                ((CompletionSignal) this.target).complete(null);
                return Done.INSTANCE;
            default:
                ResultCompat result = (ResultCompat) obj;
                return WebChromeClientProxyApi.WebChromeClientImpl.a((WebChromeClientProxyApi.WebChromeClientImpl) this.target, (JsPromptResult) this.argument, result);
        }
    }
}
