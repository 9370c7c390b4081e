/*
 * Holds a kind, an activity and a string. run() forwards the activity and the unchanged string to
 * one static NvEventQueueActivity method chosen by the kind.
 */
package app.core;

import com.jalnozo.devtech.NvEventQueueActivity;

/**
 * Posts a game UI call that takes one string to the Flutter side. The kind picks the call.
 */
public final class ActivityStringCodeRunnable implements Runnable {
    /**
     * Cases are 0 to 12 with no gaps; 13 and any other value reach callSetBankInfo.
     */
    public final int kind;
    public final NvEventQueueActivity activity;
    /**
     * Forwarded as is, null or empty included. No branch parses or checks it, so its content
     * matters only to the called method.
     */
    public final String text;

    /**
     * The kind comes first here, unlike ActivityCodeRunnable and ActivityIntCodeRunnable, which
     * take the activity first.
     */
    public ActivityStringCodeRunnable(int kind, NvEventQueueActivity activity, String text) {
        this.kind = kind;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                NvEventQueueActivity.callShowNpcInteraction(activity, text);
                break;
            case 1:
                NvEventQueueActivity.callHideRacingHud(activity, text);
                break;
            case 2:
                NvEventQueueActivity.showCharacterSelect2(activity, text);
                break;
            case 3:
                NvEventQueueActivity.callSetUberStep(activity, text);
                break;
            case 4:
                NvEventQueueActivity.invokeAudioDeviceList(activity, text);
                break;
            case 5:
                NvEventQueueActivity.callSetRacingRanking(activity, text);
                break;
            case 6:
                NvEventQueueActivity.callSetRacingRaceFound(activity, text);
                break;
            case 7:
                NvEventQueueActivity.showTunning2(activity, text);
                break;
            case 8:
                NvEventQueueActivity.callShowInteractionList(activity, text);
                break;
            case 9:
                NvEventQueueActivity.callAddCharacter(activity, text);
                break;
            case 10:
                NvEventQueueActivity.callAddVehicleTablet(activity, text);
                break;
            case 11:
                NvEventQueueActivity.callSetClothesCategories(activity, text);
                break;
            case 12:
                NvEventQueueActivity.callSetMissionTasks(activity, text);
                break;
            // Because the fallback is the bank-info call, kinds 13, 14 and -1 all send the text to
            // callSetBankInfo.
            default:
                NvEventQueueActivity.callSetBankInfo(activity, text);
        }
    }
}
