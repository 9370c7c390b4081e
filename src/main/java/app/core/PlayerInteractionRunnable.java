package app.core;

import com.jalnozo.devtech.NvEventQueueActivity;

/**
 * Posts one of two position calls to the Flutter side. The constructor decides: (activity, int,
 * float, float, String) creates a waypoint, (activity, String, float, float, int) shows the
 * interactions with a player.
 */
public final class PlayerInteractionRunnable implements Runnable {
    public final int kind;
    public final NvEventQueueActivity activity;
    public final int id;
    public final float x;
    public final float y;
    public final String text;

    public PlayerInteractionRunnable(NvEventQueueActivity activity, int id, float x, float y, String name) {
        this.kind = 0;
        this.activity = activity;
        this.id = id;
        this.x = x;
        this.y = y;
        this.text = name;
    }

    public PlayerInteractionRunnable(NvEventQueueActivity activity, String json, float x, float y, int playerId) {
        this.kind = 1;
        this.activity = activity;
        this.text = json;
        this.x = x;
        this.y = y;
        this.id = playerId;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                NvEventQueueActivity.createWaypoint(activity, id, x, y, text);
                break;
            default:
                NvEventQueueActivity.callShowPlayerInteraction(activity, id, x, y, text);
        }
    }
}
