/*
 * Turns the percentage shown by a download's ProgressBar into an ongoing low-importance
 * notification that reopens LauncherActivity when tapped. update reads the bar from a
 * DownloadProgress and skips repeated values using lastPercent, which is static and shared by all
 * callers. At 100% it hands off to cancel, which removes the notification and resets that value.
 * Failures in either method are swallowed.
 */
package com.wellalin.online.core;

import app.core.DownloadProgress;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.ProgressBar;

import androidx.core.app.NotificationCompat;

import com.wellalin.online.launcher.activity.LauncherActivity;

import id.sidecity.launcher.R;

/** Mirrors download progress in an ongoing notification. */
public class DownloadNotify {
    private static final String CHANNEL_ID = "sidecity_download";
    private static final int NOTIF_ID = 1001;
    /**
     * -1 means no notification is shown; any first value from 0 to 100 differs from it.
     */
    private static int lastPercent = -1;

    public static void update(DownloadProgress p) {
        try {
            Context context = p.context;
            if (context == null) return;
            ProgressBar progressBar = p.progressBar;
            if (progressBar == null) return;

            // Example: a bar at 42 posts "...42%"; a second call still at 42 returns early, and
            // values above 100 are clamped to 100.
            int percent = progressBar.getProgress();
            if (percent < 0) return;
            if (percent > 100) percent = 100;
            if (percent == lastPercent) return;
            lastPercent = percent;
            // Reaching 100 removes the notification instead of showing a full bar.
            if (percent == 100) { cancel(context); return; }

            String message = "Mengunduh data game... " + percent + "%";
            NotificationManager manager = (NotificationManager)context.getSystemService(
                    Context.NOTIFICATION_SERVICE);
            // Creating a channel that already exists does not duplicate it, so this can run on
            // every update.
            manager.createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, "Unduhan Side City", NotificationManager.IMPORTANCE_LOW));

            // Tapping the notification brings the launcher back to the front.
            Intent open = new Intent(context, LauncherActivity.class);
            open.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions;
            // UPDATE_CURRENT reuses request code 0.
            PendingIntent tap = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // The fixed NOTIF_ID updates the same notification in place, and setOnlyAlertOnce
            // keeps those updates silent.
            manager.notify(NOTIF_ID,
                    new NotificationCompat.Builder(context, CHANNEL_ID)
                            .setContentTitle("Side City")
                            .setContentText(message)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setProgress(100, percent, false)
                            .setOngoing(true)
                            .setOnlyAlertOnce(true)
                            .setContentIntent(tap)
                            .build());
        } catch (Throwable ignored) {
        }
    }

    public static void cancel(Context context) {
        try {
            ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .cancel(NOTIF_ID);
            // The reset lets a later download show a new notification, even one starting at the
            // same percentage.
            lastPercent = -1;
        } catch (Throwable ignored) {}
    }
}
