package app.core;

import android.content.Context;
import android.content.Intent;

/** What opening a notification does: the browser intent of its launch address, if any, and whether the app opens. */
public final class NotificationOpenIntent {
    public final Context context;
    public final Intent intentVisible;
    public final boolean startApp;

    public NotificationOpenIntent(Context context, Intent intentVisible, boolean startApp) {
        this.context = context;
        this.intentVisible = intentVisible;
        this.startApp = startApp;
    }
}
