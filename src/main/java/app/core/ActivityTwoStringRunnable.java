package app.core;

import com.jalnozo.devtech.NvEventQueueActivity;

/**
 * Posts a game UI call that takes two strings: 0 an incoming call, 1 the job panel, 2 a job
 * notice, 3 a started phone call.
 */
public final class ActivityTwoStringRunnable implements Runnable {
    public final int kind;
    public final NvEventQueueActivity activity;
    public final String first;
    public final String second;

    public ActivityTwoStringRunnable(int kind, NvEventQueueActivity activity, String first, String second) {
        this.kind = kind;
        this.activity = activity;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                NvEventQueueActivity.invokeShowIncomingCall(activity, first, second);
                break;
            case 1:
                NvEventQueueActivity.callShowJobPanel(activity, first, second);
                break;
            case 2:
                NvEventQueueActivity.notifyJob2(activity, first, second);
                break;
            default:
                NvEventQueueActivity.invokeStartPhoneCall(activity, first, second);
        }
    }
}
