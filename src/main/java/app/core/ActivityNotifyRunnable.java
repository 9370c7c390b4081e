/*
 * Carries a text, an int and a kind. run() calls one of four static NvEventQueueActivity methods,
 * each taking the int, then the activity, then the text.
 */
package app.core;

import com.jalnozo.devtech.NvEventQueueActivity;

/**
 * Posts a game UI call that takes a text and an int: 0 the timer, 1 a phone notification, 2 the
 * target inventory, 3 arena data.
 */
public final class ActivityNotifyRunnable implements Runnable {
    public final int kind;
    public final NvEventQueueActivity activity;
    public final String text;
    public final int value;

    public ActivityNotifyRunnable(NvEventQueueActivity activity, String text, int value, int kind) {
        this.activity = activity;
        this.text = text;
        this.value = value;
        this.kind = kind;
    }

    /**
     * The two constructors differ only in whether the text or the int comes second. The compiler
     * chooses one by argument types, and both fill the same fields, so either gives the same
     * run().
     */
    public ActivityNotifyRunnable(NvEventQueueActivity activity, int value, String text, int kind) {
        this.activity = activity;
        this.value = value;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                NvEventQueueActivity.callShowTimer(value, activity, text);
                break;
            case 1:
                NvEventQueueActivity.callShowPhoneNotify(value, activity, text);
                break;
            case 2:
                NvEventQueueActivity.callShowTargetInventory(value, activity, text);
                break;
            // Reached by kind 3 and by every other value outside 0 to 2.
            default:
                NvEventQueueActivity.callSetArenaData(value, activity, text);
        }
    }
}
