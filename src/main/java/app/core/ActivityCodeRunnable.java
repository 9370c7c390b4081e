/*
 * Each instance keeps an activity and a kind fixed at construction. run() switches on the kind and
 * passes the activity, as its only argument, to one matching static method of
 * NvEventQueueActivity, so a caller picks the call by the number it constructs with. The fields
 * are final, so running the same instance again makes the same call again.
 */
package app.core;

import com.jalnozo.devtech.NvEventQueueActivity;

/**
 * Posts a no-argument game UI call to the Flutter side. The kind picks the call; 9 ends the
 * blur fade-out and 13 reports the end of an audio track.
 */
public final class ActivityCodeRunnable implements Runnable {
    /**
     * Selects the branch in run(). The numbers are positional, so renumbering a case label changes
     * which call a given number reaches.
     */
    public final int kind;
    /**
     * Held until run() and then passed as the single argument of whichever call the kind selects.
     */
    public final NvEventQueueActivity activity;

    /**
     * Note the order: activity first, kind second. ActivityStringCodeRunnable and
     * ActivityStringRunnable take the kind first.
     */
    public ActivityCodeRunnable(NvEventQueueActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        // There is no case for 14 or 26, so those, like negatives or anything above 28, fall to
        // the default: kind 14 calls callShowCharacterEditor exactly as kind 99 would.
        switch (kind) {
            case 0:
                NvEventQueueActivity.callHideBarberShop(activity);
                break;
            case 1:
                NvEventQueueActivity.callHideBank(activity);
                break;
            case 2:
                NvEventQueueActivity.callOnRegistred(activity);
                break;
            case 3:
                NvEventQueueActivity.invokeUberRideCanceled(activity);
                break;
            case 4:
                NvEventQueueActivity.callClearZones(activity);
                break;
            case 5:
                NvEventQueueActivity.callHideGroup(activity);
                break;
            case 6:
                NvEventQueueActivity.callPaySalaries(activity);
                break;
            case 7:
                NvEventQueueActivity.callHideTimer(activity);
                break;
            case 8:
                NvEventQueueActivity.invokeFinishPhoneCall(activity);
                break;
            case 9:
                NvEventQueueActivity.invokeApplyGameBlur(activity);
                break;
            case 10:
                NvEventQueueActivity.callShowSpawnScreen(activity);
                break;
            case 11:
                NvEventQueueActivity.invokeHideMultiProgress(activity);
                break;
            case 12:
                NvEventQueueActivity.invokeHideJobPanel(activity);
                break;
            case 13:
                NvEventQueueActivity.callOnAudioTrackEnded(activity);
                break;
            case 15:
                NvEventQueueActivity.callHideRg(activity);
                break;
            case 16:
                NvEventQueueActivity.callShowClothingStore(activity);
                break;
            case 17:
                NvEventQueueActivity.callHideNpcInteraction(activity);
                break;
            case 18:
                NvEventQueueActivity.callHideLoad(activity);
                break;
            case 19:
                NvEventQueueActivity.callHideMissions(activity);
                break;
            case 20:
                NvEventQueueActivity.callHideTunning(activity);
                break;
            case 21:
                NvEventQueueActivity.callHideListInteraction(activity);
                break;
            case 22:
                NvEventQueueActivity.invokeHideDrug(activity);
                break;
            case 23:
                NvEventQueueActivity.callHidePoliceTablet(activity);
                break;
            case 24:
                NvEventQueueActivity.callHideMissionHud(activity);
                break;
            case 25:
                NvEventQueueActivity.callHideElevationButton(activity);
                break;
            case 27:
                NvEventQueueActivity.callOnLogged(activity);
                break;
            case 28:
                NvEventQueueActivity.callHideGarage(activity);
                break;
            // The default also handles every unlisted kind, so a new call needs its own case;
            // otherwise its number silently lands here.
            default:
                NvEventQueueActivity.callShowCharacterEditor(activity);
        }
    }
}
