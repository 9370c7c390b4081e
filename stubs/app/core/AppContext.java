/*
 * Stand-in for the push-notification SDK that the app starts in LauncherApplication (its renamed
 * classes live in app.core); the SDK talks to an outside push service that is not served or rebuilt
 * here. Where the SDK's answers are delivered: the main thread.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

public final class AppContext {
    public final Handler handler = new Handler(Looper.getMainLooper());
}
