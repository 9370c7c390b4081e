/*
 * Stores an int, two strings and a kind. run() calls one of three static NvEventQueueActivity
 * methods, each taking the int first, then the activity, then the two strings in the order they
 * were given.
 */
package app.core;

import com.jalnozo.devtech.NvEventQueueActivity;

/**
 * Posts a two-text game message: 0 a notification, 1 an offer, 2 the death screen. The four-
 * argument constructor makes a notification.
 */
public final class ActivityNotifyOfferRunnable implements Runnable {
    public final int kind;
    public final NvEventQueueActivity activity;
    public final int value;
    public final String title;
    public final String text;

    public ActivityNotifyOfferRunnable(int value, NvEventQueueActivity activity, String title, String text) {
        this.value = value;
        this.activity = activity;
        this.title = title;
        this.text = text;
        this.kind = 0;
    }

    /**
     * Here the kind is the second int, right after value; mixing the two up still compiles. Any
     * kind other than 0 or 1 reaches callShowDeath.
     */
    public ActivityNotifyOfferRunnable(int value, int kind, NvEventQueueActivity activity, String title, String text) {
        this.value = value;
        this.kind = kind;
        this.activity = activity;
        this.title = title;
        this.text = text;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                NvEventQueueActivity.callShowNotify(value, activity, title, text);
                break;
            case 1:
                NvEventQueueActivity.callShowOffer(value, activity, title, text);
                break;
            // Reached by kind 2 and by every other value outside 0 and 1.
            default:
                NvEventQueueActivity.callShowDeath(value, activity, title, text);
        }
    }
}
