/*
 * Stores a kind, an activity and a string, and on each run() passes the activity and the unchanged
 * string to one static NvEventQueueActivity method selected by the kind. It has the same shape and
 * constructor order as ActivityStringCodeRunnable but a different set of calls. So the same number
 * means a different call in each class: kind 3 reaches callShowShop here and callSetUberStep
 * there.
 */
package app.core;

import com.jalnozo.devtech.NvEventQueueActivity;

/**
 * Posts a game UI call that takes one string to the Flutter side. The kind picks the call; 6
 * reports an audio error and 23 the device id.
 */
public final class ActivityStringRunnable implements Runnable {
    /**
     * Cases are 0 to 28 without gaps. 29 and any value outside that range, negatives included,
     * reach the default callOnBankTransferTarget.
     */
    public final int kind;
    public final NvEventQueueActivity activity;
    /**
     * Forwarded without inspection; a null or empty string goes to the chosen call just as any
     * other text would.
     */
    public final String text;

    /**
     * The order is kind first, then activity, then text, matching ActivityStringCodeRunnable.
     */
    public ActivityStringRunnable(int kind, NvEventQueueActivity activity, String text) {
        this.kind = kind;
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                NvEventQueueActivity.setPlayerInfo2(activity, text);
                break;
            case 1:
                NvEventQueueActivity.callShowHealthInspector(activity, text);
                break;
            case 2:
                NvEventQueueActivity.callSetCategoryMissions(activity, text);
                break;
            case 3:
                NvEventQueueActivity.callShowShop(activity, text);
                break;
            case 4:
                NvEventQueueActivity.callSetRacingPlayerInfo(activity, text);
                break;
            case 5:
                NvEventQueueActivity.callShowRacingHud(activity, text);
                break;
            case 6:
                NvEventQueueActivity.callOnAudioError(activity, text);
                break;
            case 7:
                NvEventQueueActivity.invokeShowRg(activity, text);
                break;
            case 8:
                NvEventQueueActivity.callSetClothesData(activity, text);
                break;
            case 9:
                NvEventQueueActivity.callUpdateLoadInfo(activity, text);
                break;
            case 10:
                NvEventQueueActivity.callShowWar(activity, text);
                break;
            case 11:
                NvEventQueueActivity.callShowTrade(activity, text);
                break;
            case 12:
                NvEventQueueActivity.callShowMissions(activity, text);
                break;
            case 13:
                NvEventQueueActivity.callShowJobAgency(activity, text);
                break;
            case 14:
                NvEventQueueActivity.callShowDrivingSchool(activity, text);
                break;
            case 15:
                NvEventQueueActivity.callShowMissionHud(activity, text);
                break;
            case 16:
                NvEventQueueActivity.callShowConce(activity, text);
                break;
            case 17:
                NvEventQueueActivity.invokeShowContract(activity, text);
                break;
            case 18:
                NvEventQueueActivity.callAddJobLog(activity, text);
                break;
            case 19:
                NvEventQueueActivity.setRacingData2(activity, text);
                break;
            case 20:
                NvEventQueueActivity.callShowBarberShop(activity, text);
                break;
            case 21:
                NvEventQueueActivity.callSetPlayerInfoTablet(activity, text);
                break;
            case 22:
                NvEventQueueActivity.callUberRideAcceptedPassenger(activity, text);
                break;
            case 23:
                NvEventQueueActivity.callSetid(activity, text);
                break;
            case 24:
                NvEventQueueActivity.callSetPlayerServer(activity, text);
                break;
            case 25:
                NvEventQueueActivity.callSetMissionRewards(activity, text);
                break;
            case 26:
                NvEventQueueActivity.callShowRealEstate(activity, text);
                break;
            case 27:
                NvEventQueueActivity.callSetRacingHudStandings(activity, text);
                break;
            case 28:
                NvEventQueueActivity.callShowGroup(activity, text);
                break;
            // The default is a real call, not a no-op, so an unlisted kind still sends its text to
            // callOnBankTransferTarget. A new call needs a new case rather than relying on this
            // branch.
            default:
                NvEventQueueActivity.callOnBankTransferTarget(activity, text);
        }
    }
}
