/*
 * Holds the station JSON and fuel levels so the gas station screen can be shown later from a
 * posted runnable; run always calls invokeShowGasStation and ignores kind.
 */
package app.core;

import com.jalnozo.devtech.NvEventQueueActivity;

/**
 * Posts the gas station screen to the Flutter side. Only kind 0 is used.
 */
public final class GasStationRunnable implements Runnable {
    public final int kind;
    public final NvEventQueueActivity activity;
    public final String json;
    public final float maxFuel;
    public final float currentFuel;

    public GasStationRunnable(NvEventQueueActivity activity, String json, float maxFuel, float currentFuel, int kind) {
        this.activity = activity;
        this.json = json;
        this.maxFuel = maxFuel;
        this.currentFuel = currentFuel;
        this.kind = kind;
    }

    @Override
    public void run() {
        // maxFuel and currentFuel are passed on as given, with no clamping and no check that the
        // current level is within the maximum.
        NvEventQueueActivity.invokeShowGasStation(activity, json, maxFuel, currentFuel);
    }
}
