/*
 * Carries one kill's two names and two group strings and, when run, passes them in that order to
 * NvEventQueueActivity.invokeAddWarKillFeed on the stored activity.
 */
package app.core;

import com.jalnozo.devtech.NvEventQueueActivity;

/**
 * Posts a war kill-feed line to the Flutter side. Only kind 1 is used.
 */
public final class WarKillFeedTask implements Runnable {
    public final int kind;
    public final NvEventQueueActivity activity;
    public final String killer;
    public final String victim;
    public final String killerGroup;
    public final String victimGroup;

    public WarKillFeedTask(NvEventQueueActivity activity, String killer, String victim, String killerGroup, String victimGroup, int kind) {
        this.activity = activity;
        this.killer = killer;
        this.victim = victim;
        this.killerGroup = killerGroup;
        this.victimGroup = victimGroup;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Only forwards the call, so it runs on whichever thread the task is posted to.
        NvEventQueueActivity.invokeAddWarKillFeed(activity, killer, victim, killerGroup, victimGroup);
    }
}
