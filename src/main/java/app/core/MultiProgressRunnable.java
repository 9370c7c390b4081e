package app.core;

import com.jalnozo.devtech.NvEventQueueActivity;

/**
 * Posts a game UI call that takes an id, a text and a number: 0 shows multi-progress, 1 updates
 * an action, 2 adds a multi-progress item.
 */
public final class MultiProgressRunnable implements Runnable {
    public final int kind;
    public final NvEventQueueActivity activity;
    public final int id;
    public final String text;
    public final int value;

    public MultiProgressRunnable(NvEventQueueActivity activity, int id, String text, int value, int kind) {
        this.activity = activity;
        this.id = id;
        this.text = text;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                NvEventQueueActivity.callShowMultiProgress(activity, id, text, value);
                break;
            case 1:
                NvEventQueueActivity.callUpdateAction(activity, id, text, value);
                break;
            default:
                NvEventQueueActivity.callAddMultiProgressItem(activity, id, text, value);
        }
    }
}
