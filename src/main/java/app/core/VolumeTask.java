package app.core;

import com.jalnozo.devtech.NvEventQueueActivity;

/**
 * Posts a game UI call that takes one float: 0 the backpack capacity, 1 the fuel level.
 */
public final class VolumeTask implements Runnable {
    public final int kind;
    public final NvEventQueueActivity activity;
    public final float value;

    public VolumeTask(NvEventQueueActivity activity, float value, int kind) {
        this.activity = activity;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                NvEventQueueActivity.callSetBackpackMaxWeight(activity, value);
                break;
            default:
                NvEventQueueActivity.callSetGasStationFuelLevel(activity, value);
        }
    }
}
