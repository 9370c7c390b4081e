package app.core;

import android.view.MotionEvent;
import android.view.View;

/**
 * Presses a button with a small scale, and on release inside it runs the action once, then keeps
 * the button off for 400 ms so a double tap does not run it twice.
 */
public final class ThrottledTouchListener implements View.OnTouchListener {
    public final View view;
    public final Runnable action;

    public ThrottledTouchListener(View view, Runnable action) {
        this.view = view;
        this.action = action;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                UiUtils.scaleView(v, 0.95f);
                return true;
            case MotionEvent.ACTION_UP:
                UiUtils.scaleView(v, 1.0f);
                if (v.isEnabled() && event.getX() >= 0 && event.getY() >= 0 && event.getX() <= v.getWidth() && event.getY() <= v.getHeight()) {
                    v.setEnabled(false);
                    v.postDelayed(new ViewRunnable(v, 9), 400);
                    action.run();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                UiUtils.scaleView(v, 1.0f);
                return true;
            default:
                return false;
        }
    }
}
