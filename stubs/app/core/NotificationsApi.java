/*
 * Stand-in for the push-notification SDK that the app starts in LauncherApplication (its renamed
 * classes live in app.core); the SDK talks to an outside push service that is not served or rebuilt
 * here. Notification permission: granted when the device lets the app post notifications
 * (POST_NOTIFICATIONS on API 33+); the answer goes to the callback.
 */
package app.core;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

public final class NotificationsApi {
    private final SdkClient client;

    NotificationsApi(SdkClient client) {
        this.client = client;
    }

    public void requestPermission(boolean fallbackToSettings, PermissionCallback callback) {
        boolean granted = client.context != null
                && (Build.VERSION.SDK_INT < 33
                    || client.context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED)
                && NotificationManagerCompat.from(client.context).areNotificationsEnabled();
        client.getDebug().log("requestPermission granted=" + granted);
        callback.resume(granted);
    }
}
