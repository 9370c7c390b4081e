/*
 * Packs an activity, four ints and a kind so that a game UI call can run later as a Runnable. run
 * uses the kind to choose which NvEventQueueActivity static method gets the ints, in their stored
 * order.
 */
package app.core;

import com.jalnozo.devtech.NvEventQueueActivity;

/**
 * Posts a game UI call that takes four ints: 0 the audio premium state, 1 a zone colour
 * animation.
 */
public final class AudioPremiumTask implements Runnable {
    public final int kind;
    public final NvEventQueueActivity activity;
    public final int first;
    public final int second;
    public final int third;
    public final int fourth;

    public AudioPremiumTask(NvEventQueueActivity activity, int first, int second, int third, int fourth, int kind) {
        this.activity = activity;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Only kind 0 reaches the premium call. Every other value, including ones other than 1,
        // runs the zone colour animation.
        switch (kind) {
            case 0:
                NvEventQueueActivity.callAudioPremium(activity, first, second, third, fourth);
                break;
            default:
                NvEventQueueActivity.callAnimateZoneColor(activity, first, second, third, fourth);
        }
    }
}
