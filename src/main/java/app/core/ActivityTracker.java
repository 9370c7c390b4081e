package app.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Counts the started activities and keeps the crash reports' "app_state" key on what the user
 * sees: the resumed activity, or "background" once none is started.
 */
public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    /** Number of started activities. */
    public int state;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        state++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        FirebaseCrashlytics.getInstance().setCustomKey("app_state", "foreground:" + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (state > 0) state--;
        if (state == 0) {
            FirebaseCrashlytics.getInstance().setCustomKey("app_state", "background");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
