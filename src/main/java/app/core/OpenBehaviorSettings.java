package app.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * What opening a notification does, from the app's manifest meta-data: {@code shouldOpenActivity}
 * (open the app, default true) and {@code suppressLaunchURL} (ignore a launch URL, default false).
 */
public final class OpenBehaviorSettings {
    public static final OpenBehaviorSettings INSTANCE = new OpenBehaviorSettings();

    private OpenBehaviorSettings() {
    }

    private static boolean read(Context context, String key, boolean fallback) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            return meta == null ? fallback : meta.getBoolean(key, fallback);
        } catch (PackageManager.NameNotFoundException e) {
            return fallback;
        }
    }

    public boolean getShouldOpenActivity(Context context) {
        return read(context, "shouldOpenActivity", true);
    }

    public boolean getSuppressLaunchURL(Context context) {
        return read(context, "suppressLaunchURL", false);
    }
}
