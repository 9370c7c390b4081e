package app.core;

import android.util.Log;

/**
 * Error callback of a launcher request; target (also read as fragment) is the screen it reports
 * to.
 */
public class TokenLock extends LoginHolder {
    public final Object target;

    public TokenLock(Object owner) {
        this.target = owner;
        this.fragment = owner;
    }

    public void onError(String message) {
        Log.w("TokenLock", "error: " + message);
    }
}
