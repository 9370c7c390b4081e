package com.wellalin.online.core;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The frame that hosts the game's HUD UI (interfaces_frame). In menu mode, while the client menu
 * covers the screen, it keeps every touch from the game below and reports where each one lands;
 * tapThrough taps the HUD inside it as a finger would.
 */
public class LegacyHudFilterLayout extends FrameLayout {

    /** Gets each touch that starts in menu mode, as fractions of the layout's width and height. */
    public interface MenuTouchListener {
        void onMenuTouch(float x, float y);
    }

    private boolean menuMode;
    private MenuTouchListener menuTouchListener;

    public LegacyHudFilterLayout(Context context) {
        super(context);
    }

    public LegacyHudFilterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LegacyHudFilterLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMenuMode(boolean menuMode) {
        this.menuMode = menuMode;
    }

    public void setMenuTouchListener(MenuTouchListener listener) {
        this.menuTouchListener = listener;
    }

    /** Sends a tap at (x, y), in this layout's pixels, to the views inside it. */
    public void tapThrough(float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        super.dispatchTouchEvent(down);
        super.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        MenuTouchListener listener = menuTouchListener;
        if (menuMode && listener != null && event.getActionMasked() == MotionEvent.ACTION_DOWN
                && getWidth() > 0 && getHeight() > 0) {
            listener.onMenuTouch(event.getX() / getWidth(), event.getY() / getHeight());
        }
        // Outside menu mode a touch nothing inside takes goes on to the game.
        return super.dispatchTouchEvent(event) || menuMode;
    }
}
