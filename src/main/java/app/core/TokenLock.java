package app.core;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;

/**
 * Error callback of a launcher request; target (also read as fragment) is the screen it reports
 * to.
 */
public class TokenLock extends LoginHolder implements ProfileCallback {
    public final Object target;

    public TokenLock(Object owner) {
        this.target = owner;
        this.fragment = owner;
    }

    public void onError(String message) {
        Log.w("TokenLock", "error: " + message);
        if (target instanceof ProfileCallback) ((ProfileCallback) target).onError(message);
        if (target instanceof DownloadFragment) {
            FragmentActivity activity = ((DownloadFragment) target).activity;
            if (activity != null) {
                activity.runOnUiThread(new ActionRunnable(this, 5));
            }
        } else if (target instanceof CheckApkVersionTask && ((CheckApkVersionTask) target).context != null) {
            CacheConstants.showMessage(((CheckApkVersionTask) target).context, message);
        }
    }

    /** The login's profile arrived: the screen goes on (LoginFragment opens home). */
    @Override
    public void onSuccess() {
        if (target instanceof ProfileCallback) ((ProfileCallback) target).onSuccess();
    }
}
