/*
 * Captures the notice's visibility, title and text together with the activity when built, and on
 * run passes them unchanged to one static call on the activity class.
 */
package app.core;

import com.jalnozo.devtech.NvEventQueueActivity;

/**
 * Posts the connection-lost notice to the Flutter side. Only kind 1 is used.
 */
public final class ConnectionLostRunnable implements Runnable {
    public final int kind;
    public final NvEventQueueActivity activity;
    public final boolean visible;
    public final String title;
    public final String text;

    public ConnectionLostRunnable(NvEventQueueActivity activity, boolean visible, String title, String text, int kind) {
        this.activity = activity;
        this.visible = visible;
        this.title = title;
        this.text = text;
        this.kind = kind;
    }

    @Override
    public void run() {
        NvEventQueueActivity.callSetConnectionLostVisible(activity, visible, title, text);
    }
}
