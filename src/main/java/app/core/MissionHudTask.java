package app.core;

import com.jalnozo.devtech.NvEventQueueActivity;

/**
 * Posts one of two mission calls to the Flutter side. The constructor decides: (activity, int,
 * String, boolean) adds a mission HUD entry, (activity, boolean, String, int) ends a war.
 */
public final class MissionHudTask implements Runnable {
    public final int kind;
    public final NvEventQueueActivity activity;
    public final int value;
    public final String text;
    public final boolean flag;

    public MissionHudTask(NvEventQueueActivity activity, int id, String text, boolean completed) {
        this.kind = 0;
        this.activity = activity;
        this.value = id;
        this.text = text;
        this.flag = completed;
    }

    public MissionHudTask(NvEventQueueActivity activity, boolean winner, String groupName, int durationMs) {
        this.kind = 1;
        this.activity = activity;
        this.flag = winner;
        this.text = groupName;
        this.value = durationMs;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                NvEventQueueActivity.callAddMissionHud(activity, value, text, flag);
                break;
            default:
                NvEventQueueActivity.callHideWar(activity, value, text, flag);
        }
    }
}
