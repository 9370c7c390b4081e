/*
 * Carries a kind and two ints. When run, it passes the two ints, in order, to one static
 * NvEventQueueActivity call chosen by kind.
 */
package app.core;

import com.jalnozo.devtech.NvEventQueueActivity;

/**
 * Posts a game UI call that takes two ints: 0 remote trade money, 1 a member role, 2 multi-
 * progress, 3 a job, 4 race progress.
 */
public final class JobRunnable implements Runnable {
    public final int kind;
    public final NvEventQueueActivity activity;
    public final int first;
    public final int second;

    /**
     * kind comes last in the constructor although it is the first field.
     */
    public JobRunnable(NvEventQueueActivity activity, int first, int second, int kind) {
        this.activity = activity;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                NvEventQueueActivity.callSetTradeRemoteMoney(activity, first, second);
                break;
            case 1:
                NvEventQueueActivity.callSetMemberRole(activity, first, second);
                break;
            case 2:
                NvEventQueueActivity.callSetMultiProgress(activity, first, second);
                break;
            case 3:
                NvEventQueueActivity.callShowJob(activity, first, second);
                break;
            // Any kind outside 0 to 3, not only 4, reaches the racing HUD progress call.
            default:
                NvEventQueueActivity.callSetRacingHudProgress(activity, first, second);
        }
    }
}
