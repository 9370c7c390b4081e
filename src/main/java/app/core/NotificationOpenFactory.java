/*
 * Singleton that turns an FCM notification payload into a NotificationOpenIntent. FcmLaunchUri
 * reads a launch URI from the payload and whether the app should open. The URI, if there is one,
 * becomes a browser intent, and both values go into the result along with the context.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.onesignal.common.AndroidUtils;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationOpenFactory {
    @NotNull
    public static final NotificationOpenFactory INSTANCE = new NotificationOpenFactory();

    private NotificationOpenFactory() {
    }

    private final Intent openBrowserIntent(Uri uri) {
        // No URI means no browser intent, so the result carries null in its place.
        if (uri == null) {
            return null;
        }
        return AndroidUtils.INSTANCE.openURLInBrowserIntent(uri);
    }

    @NotNull
    public final NotificationOpenIntent create(@NotNull Context context, @NotNull JSONObject fcmPayload) throws JSONException {
        // Null arguments are rejected before any payload parsing, and a JSONException from parsing
        // propagates to the caller.
        KotlinChecks.checkParameterNotNull(context, "context");
        KotlinChecks.checkParameterNotNull(fcmPayload, "fcmPayload");
        FcmLaunchUri fcmLaunchUri = new FcmLaunchUri(context, fcmPayload);
        return new NotificationOpenIntent(context, openBrowserIntent(fcmLaunchUri.getUri()), fcmLaunchUri.getShouldOpenApp());
    }
}
