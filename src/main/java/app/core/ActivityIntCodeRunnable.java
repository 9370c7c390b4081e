/*
 * Holds an activity, one int argument and a kind, all final. run() picks one static
 * NvEventQueueActivity method by the kind and passes it the activity and the int unchanged. No
 * branch checks, clamps or converts the int; its meaning is decided entirely by the call it
 * reaches.
 */
package app.core;

import com.jalnozo.devtech.NvEventQueueActivity;

/**
 * Posts a game UI call that takes one int to the Flutter side. The kind picks the call.
 */
public final class ActivityIntCodeRunnable implements Runnable {
    /**
     * Cases cover 0 to 7 and 10 to 28. Because 8 and 9 are not listed, kinds 8, 9, 29 or -1 all
     * run the default callSetPlayerWeaponState with the given value.
     */
    public final int kind;
    public final NvEventQueueActivity activity;
    /**
     * Passed unchanged as the second argument of whichever call the kind selects. Zero and
     * negative values are forwarded like any other.
     */
    public final int value;

    /**
     * The argument order is activity, value, kind. Since value and kind are both int, swapping
     * them still compiles and sends a different call. For example, (a, 3, 17) calls callDeleteBlip
     * with 3, while (a, 17, 3) calls invokeShowTask with 17.
     */
    public ActivityIntCodeRunnable(NvEventQueueActivity activity, int value, int kind) {
        this.activity = activity;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                NvEventQueueActivity.callDeleteWheelCategory(activity, value);
                break;
            case 1:
                NvEventQueueActivity.callShowPoliceTablet(activity, value);
                break;
            case 2:
                NvEventQueueActivity.callDeleteAction(activity, value);
                break;
            case 3:
                NvEventQueueActivity.invokeShowTask(activity, value);
                break;
            case 4:
                NvEventQueueActivity.callDeleteZone(activity, value);
                break;
            case 5:
                NvEventQueueActivity.callShowElevationButton(activity, value);
                break;
            case 6:
                NvEventQueueActivity.invokeRemoveSubMissionHud(activity, value);
                break;
            case 7:
                NvEventQueueActivity.startDarkTransition2(activity, value);
                break;
            case 10:
                NvEventQueueActivity.callDeleteWheelInteraction(activity, value);
                break;
            case 11:
                NvEventQueueActivity.callUnlockCharacterSlot(activity, value);
                break;
            case 12:
                NvEventQueueActivity.callSetJobExp(activity, value);
                break;
            case 13:
                NvEventQueueActivity.callDeleteMultiProgressItem(activity, value);
                break;
            case 14:
                NvEventQueueActivity.callHideCharacterSelect(activity, value);
                break;
            case 15:
                NvEventQueueActivity.callShowDrug(activity, value);
                break;
            case 16:
                NvEventQueueActivity.callSetTimerSeconds(activity, value);
                break;
            case 17:
                NvEventQueueActivity.callDeleteBlip(activity, value);
                break;
            case 18:
                NvEventQueueActivity.callWithdrawFromBalance(activity, value);
                break;
            case 19:
                NvEventQueueActivity.callDeleteCharacter(activity, value);
                break;
            case 20:
                NvEventQueueActivity.callRemoveUberVehicle(activity, value);
                break;
            case 21:
                NvEventQueueActivity.callRemoveTargetInventoryItem(activity, value);
                break;
            case 22:
                NvEventQueueActivity.callDepositToBalance(activity, value);
                break;
            case 23:
                NvEventQueueActivity.callLockTradeItems(activity, value);
                break;
            case 24:
                NvEventQueueActivity.callSetInventorySlots(activity, value);
                break;
            case 25:
                NvEventQueueActivity.callSetDrivingSchoolResult(activity, value);
                break;
            case 26:
                NvEventQueueActivity.callUpdateElevationButton(activity, value);
                break;
            case 27:
                NvEventQueueActivity.callRemoveTradeRemoteItem(activity, value);
                break;
            case 28:
                NvEventQueueActivity.callDeleteWaypoint(activity, value);
                break;
            // The fallback for every unlisted kind, so a kind outside the listed set still makes a
            // call rather than being ignored.
            default:
                NvEventQueueActivity.callSetPlayerWeaponState(activity, value);
        }
    }
}
