package app.core;

import android.app.Application;
import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * The crash-reporting set-up of the process: made once by install(), it hands every uncaught
 * exception to the crash reports before the previous handler ends the process.
 */
public final class CrashSetup implements Thread.UncaughtExceptionHandler {
    public static CrashSetup instance;

    public final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    private CrashSetup(Context context, Thread.UncaughtExceptionHandler previous) {
        this.context = context;
        this.previous = previous;
    }

    public static synchronized CrashSetup install(Application application) {
        if (instance == null) {
            instance = new CrashSetup(application, Thread.getDefaultUncaughtExceptionHandler());
            Thread.setDefaultUncaughtExceptionHandler(instance);
        }
        return instance;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        FirebaseCrashlytics.getInstance().recordException(error);
        if (previous != null) previous.uncaughtException(thread, error);
    }
}
