/*
 * Stand-in for the push SDK's Android helpers (com.onesignal.common.AndroidUtils; the SDK is not
 * served and its push service is an outside one): the one member that app.core's
 * NotificationOpenFactory calls, which nothing in the app reaches.
 */
package com.onesignal.common;

import android.content.Intent;
import android.net.Uri;

public final class AndroidUtils {
    public static final AndroidUtils INSTANCE = new AndroidUtils();

    private AndroidUtils() {
    }

    /** An intent that opens the address in a browser, as a new task. */
    public Intent openURLInBrowserIntent(Uri uri) {
        return new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
