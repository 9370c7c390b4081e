package app.core;

import android.content.Context;

import id.sidecity.launcher.R;

/**
 * Kind 3: removes the legacy image folders (LegacyImageCleanup). Kind 4: the data manifest could
 * not be read; tells the user (the download screen checks again).
 */
public final class CleanupRunnable implements Runnable {
    public final Context context;
    public final int kind;

    public CleanupRunnable(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 3) {
            LegacyImageCleanup.removeLegacyImages(context);
            return;
        }
        CacheConstants.showMessage(context, context.getString(R.string.launcher_check_failed));
    }
}
