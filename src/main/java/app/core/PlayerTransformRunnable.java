/*
 * Packages a player's x, y, z and rotation so that run() can pass them to the activity's
 * player-transform call later, on whichever thread runs it.
 */
package app.core;

import com.jalnozo.devtech.NvEventQueueActivity;

/**
 * Posts the player's position and rotation to the Flutter side. Only kind 1 is used.
 */
public final class PlayerTransformRunnable implements Runnable {
    /**
     * kind is stored but run() never reads it, so every instance makes the same call whatever kind
     * it was built with.
     */
    public final int kind;
    public final NvEventQueueActivity activity;
    public final float x;
    public final float y;
    public final float z;
    public final float rotation;

    public PlayerTransformRunnable(NvEventQueueActivity activity, float x, float y, float z, float rotation, int kind) {
        this.activity = activity;
        this.x = x;
        this.y = y;
        this.z = z;
        this.rotation = rotation;
        this.kind = kind;
    }

    @Override
    public void run() {
        NvEventQueueActivity.callSetPlayerTransform(activity, x, y, z, rotation);
    }
}
