/*
 * Dispatches on a kind fixed at construction to one static NvEventQueueActivity method that takes
 * the activity. Kind 7 is the exception: it calls a method on the held activity itself. No branch
 * passes any data besides the activity, and repeated runs repeat the same call.
 */
package app.core;

import com.jalnozo.devtech.NvEventQueueActivity;

/**
 * Runs one activity action chosen by kind: mostly game UI calls to the Flutter side, plus the
 * movie frame callback (7) and voice capture start and stop (12, 13).
 */
public final class ActivityIntActionRunnable implements Runnable {
    /**
     * Cases run from 0 through 18 without gaps. 19 and any other value, negatives included, reach
     * the default callHideTask.
     */
    public final int kind;
    public final NvEventQueueActivity activity;

    /**
     * Activity first, kind second, the same order as ActivityCodeRunnable.
     */
    public ActivityIntActionRunnable(NvEventQueueActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                NvEventQueueActivity.callHideShop(activity);
                break;
            case 1:
                NvEventQueueActivity.callShowAcceptButton(activity);
                break;
            case 2:
                NvEventQueueActivity.callShowCharacterCreator(activity);
                break;
            case 3:
                NvEventQueueActivity.callHideAcceptButton(activity);
                break;
            case 4:
                NvEventQueueActivity.callSendReconnect(activity);
                break;
            case 5:
                NvEventQueueActivity.callRestartTask(activity);
                break;
            case 6:
                NvEventQueueActivity.callHideDeath(activity);
                break;
            // MovieMgr calls this for each decoded movie frame.
            case 7:
                // The only branch that calls the activity's own method instead of a static method
                // that takes the activity as an argument.
                activity.nativeMovieFrameAvailable();
                break;
            case 8:
                NvEventQueueActivity.callHideHealthInspector(activity);
                break;
            case 9:
                NvEventQueueActivity.callHideDrivingSchool(activity);
                break;
            case 10:
                NvEventQueueActivity.callCloseTrade(activity);
                break;
            case 11:
                NvEventQueueActivity.callHideHelp(activity);
                break;
            // Runs on the voice executor, not on the UI thread.
            case 12:
                NvEventQueueActivity.callStartVoiceCapture(activity);
                break;
            case 13:
                NvEventQueueActivity.callStopVoiceCapture(activity);
                break;
            case 14:
                NvEventQueueActivity.callHideGasStation(activity);
                break;
            case 15:
                NvEventQueueActivity.callUberRideFinalized(activity);
                break;
            case 16:
                NvEventQueueActivity.invokeHideConce(activity);
                break;
            case 17:
                NvEventQueueActivity.callCloseInventory(activity);
                break;
            case 18:
                NvEventQueueActivity.callHideClothingStore(activity);
                break;
            // Catches 19 and every unlisted value, so a mistyped kind still calls callHideTask
            // rather than doing nothing.
            default:
                NvEventQueueActivity.callHideTask(activity);
        }
    }
}
