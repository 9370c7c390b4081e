package app.core;

import android.view.View;

/**
 * Kind 9: enables the view again after the throttle (ActionRunnable's kind 9, kept apart until
 * that class builds).
 */
public final class ViewRunnable implements Runnable {
    public final View view;
    public final int kind;

    public ViewRunnable(View view, int kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public void run() {
        view.setEnabled(true);
    }
}
