package app.core;

import com.jalnozo.devtech.NvEventQueueActivity;

/**
 * Posts a game UI call that takes an int and a flag: 0 button visibility, 1 inventory item
 * removal, 2 HUD item visibility.
 */
public final class ActivityIntModeBoolRunnable implements Runnable {
    public final int kind;
    public final NvEventQueueActivity activity;
    public final int value;
    public final boolean flag;

    public ActivityIntModeBoolRunnable(int value, int kind, NvEventQueueActivity activity, boolean flag) {
        this.value = value;
        this.kind = kind;
        this.activity = activity;
        this.flag = flag;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                NvEventQueueActivity.setButtonVisibility2(value, activity, flag);
                break;
            case 1:
                NvEventQueueActivity.invokeRemoveInventoryItem(value, activity, flag);
                break;
            default:
                NvEventQueueActivity.callSetVisibilityHudItem(value, activity, flag);
        }
    }
}
