package app.core;

import com.jalnozo.devtech.NvEventQueueActivity;

/**
 * Posts a game UI call that takes an id and a position: 0 moves a ride vehicle, 1 adds one, 2
 * sets a checkpoint.
 */
public final class UberVehiclePosRunnable implements Runnable {
    public final int kind;
    public final NvEventQueueActivity activity;
    public final float x;
    public final float y;
    public final float z;
    public final int id;

    public UberVehiclePosRunnable(float x, float y, float z, int id, int kind, NvEventQueueActivity activity) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.id = id;
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                NvEventQueueActivity.callUpdateUberVehiclePos(activity, id, x, y, z);
                break;
            case 1:
                NvEventQueueActivity.invokeAddUberVehicle(activity, id, x, y, z);
                break;
            default:
                NvEventQueueActivity.callSetCheckpoint(activity, id, x, y, z);
        }
    }
}
