package app.core;

import android.content.Intent;

/** Watches the activities for a measurement client. */
public class ActivityHost {
    public final ScionState client;

    public ActivityHost(ScionState client) {
        this.client = client;
    }

    /** The intent an activity was opened with (TaskRunner 3). */
    public Intent lastIntent;

    public void onIntent(Intent intent) {
        lastIntent = intent;
    }
}
