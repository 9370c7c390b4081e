/*
 * Carries one wheel-menu entry (id, name and two ints) and, when run, passes it to the activity:
 * kind 0 creates a category, and any other kind creates an interaction.
 */
package app.core;

import com.jalnozo.devtech.NvEventQueueActivity;

/**
 * Posts a wheel-menu entry to the Flutter side: 0 a category, 1 an interaction.
 */
public final class WheelMenuTask implements Runnable {
    public final int kind;
    public final NvEventQueueActivity activity;
    public final int id;
    public final String name;
    /**
     * first and second go through unchanged and in order; this class gives them no meaning.
     */
    public final int first;
    public final int second;

    public WheelMenuTask(NvEventQueueActivity activity, int id, String name, int first, int second, int kind) {
        this.activity = activity;
        this.id = id;
        this.name = name;
        this.first = first;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Only 0 is tested, so kind 1 and any other value all fall through to the interaction
        // call.
        switch (kind) {
            case 0:
                NvEventQueueActivity.callCreateWheelCategory(activity, id, name, first, second);
                break;
            default:
                NvEventQueueActivity.callCreateWheelInteraction(activity, id, name, first, second);
        }
    }
}
