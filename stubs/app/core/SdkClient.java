/*
 * Stand-in for the push-notification SDK that the app starts in LauncherApplication (its renamed
 * classes live in app.core); the SDK talks to an outside push service that is not served or rebuilt
 * here. It keeps the app id and context it is started with, logs at the level set, and
 * answers the notification-permission request from the device's own permission state.
 */
package app.core;

import android.content.Context;
import android.util.Log;

public final class SdkClient {
    public Context context;
    public String appId;
    private final Debug debug = new Debug();
    private final NotificationsApi notifications = new NotificationsApi(this);

    public Debug getDebug() {
        return debug;
    }

    public void initWithContext(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        debug.log("initWithContext appId=" + appId);
    }

    public NotificationsApi getNotifications() {
        return notifications;
    }

    public static final class Debug {
        public LogLevel logLevel;

        public void setLogLevel(LogLevel level) {
            logLevel = level;
        }

        void log(String message) {
            if (logLevel == LogLevel.VERBOSE) Log.v("PushSdk", message);
        }
    }
}
