/*
 * Carries one boolean into a game UI call that is chosen by kind and made when the runnable runs.
 * Kinds 0 through 7 each select one NvEventQueueActivity call. Any other value falls to the
 * safe-zone call, so an unknown kind still triggers a call rather than being ignored.
 */
package app.core;

import com.jalnozo.devtech.NvEventQueueActivity;

/**
 * Posts a game UI call that takes one flag. 0 shows or hides the Flutter UI, 4 the pause
 * state (the Android UI layer); the others go to the Flutter side.
 */
public final class FlutterVisibilityRunnable implements Runnable {
    /**
     * Selects the call that run makes; it is final, so every run of the same instance makes the
     * same call.
     */
    public final int kind;
    public final NvEventQueueActivity activity;
    public final boolean flag;

    public FlutterVisibilityRunnable(int kind, NvEventQueueActivity activity, boolean flag) {
        this.kind = kind;
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                NvEventQueueActivity.callSetFlutterVisible(activity, flag);
                break;
            case 1:
                NvEventQueueActivity.callSetServiceStatus(activity, flag);
                break;
            case 2:
                NvEventQueueActivity.callSetCallAccepted(activity, flag);
                break;
            case 3:
                NvEventQueueActivity.callSetPlayerGender(activity, flag);
                break;
            case 4:
                NvEventQueueActivity.callSetPauseState(activity, flag);
                break;
            case 5:
                NvEventQueueActivity.callSetCancelEnable(activity, flag);
                break;
            case 6:
                NvEventQueueActivity.callSetPlayerActionsBlocked(activity, flag);
                break;
            case 7:
                NvEventQueueActivity.callSetGroupDispatchVisible(activity, flag);
                break;
            // Catches every kind above 7 and any negative kind.
            default:
                NvEventQueueActivity.callSetSafeZoneStatus(activity, flag);
        }
    }
}
