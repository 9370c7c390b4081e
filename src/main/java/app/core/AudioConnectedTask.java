/*
 * Packs an activity, three ints and a kind so that a game UI call can run later as a Runnable. run
 * uses the kind to choose which NvEventQueueActivity static method gets the three ints.
 */
package app.core;

import com.jalnozo.devtech.NvEventQueueActivity;

/**
 * Posts a game UI call that takes three ints: 0 a remote trade item, 1 the weapon info, 2 the
 * audio connection state.
 */
public final class AudioConnectedTask implements Runnable {
    public final int kind;
    public final NvEventQueueActivity activity;
    public final int first;
    public final int second;
    public final int third;

    /**
     * kind is the last constructor argument, unlike the field order, so callers must put it after
     * the three ints.
     */
    public AudioConnectedTask(NvEventQueueActivity activity, int first, int second, int third, int kind) {
        this.activity = activity;
        this.first = first;
        this.second = second;
        this.third = third;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Only kinds 0 and 1 are matched. Every other value, not just 2, falls to the audio
        // connection call.
        switch (kind) {
            case 0:
                NvEventQueueActivity.callAddTradeRemoteItem(activity, first, second, third);
                break;
            case 1:
                NvEventQueueActivity.callSetWeaponInfo(activity, first, second, third);
                break;
            default:
                NvEventQueueActivity.audioConnected2(activity, first, second, third);
        }
    }
}
