/*
 * Captures the six values of one activity-log entry at construction. When run, it hands them with
 * the activity to the single static callAddActivity, in the same order they were given.
 */
package app.core;

import com.jalnozo.devtech.NvEventQueueActivity;

/**
 * Posts an activity-log entry to the Flutter side.
 */
public final class ActivityTask implements Runnable {
    public final NvEventQueueActivity activity;
    public final int type;
    public final String text;
    public final String limit;
    public final String timeText;
    public final String colorHex;
    public final int timestamp;

    /**
     * type and timestamp are ints and the other four are strings. Because text, limit, timeText
     * and colorHex share a type, putting them in the wrong order compiles without error.
     */
    public ActivityTask(NvEventQueueActivity activity, int type, String text, String limit, String timeText, String colorHex, int timestamp) {
        this.activity = activity;
        this.type = type;
        this.text = text;
        this.limit = limit;
        this.timeText = timeText;
        this.colorHex = colorHex;
        this.timestamp = timestamp;
    }

    @Override
    public void run() {
        NvEventQueueActivity.callAddActivity(activity, type, text, limit, timeText, colorHex, timestamp);
    }
}
