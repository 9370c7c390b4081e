package app.core;

import java.util.HashMap;

import com.jalnozo.devtech.NvEventQueueActivity;

/**
 * Sends a ready argument map to the Flutter side: 0 an action response, 1 a captured game
 * frame.
 */
public final class FrameSendTask implements Runnable {
    public final int kind;
    public final NvEventQueueActivity activity;
    public final HashMap map;

    public FrameSendTask(NvEventQueueActivity activity, HashMap map, int kind) {
        this.activity = activity;
        this.map = map;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                NvEventQueueActivity.callProcessActionResponse(activity, map);
                break;
            default:
                NvEventQueueActivity.callSendFrameToFlutter(activity, map);
        }
    }
}
