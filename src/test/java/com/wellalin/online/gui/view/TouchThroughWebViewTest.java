/*
 * Checks when TouchThroughWebView takes a touch and when it lets the touch fall to the game
 * behind. Each check dispatches a single ACTION_DOWN. By default touches fall through; interactive
 * bounds, interactive mode, modal mode or pass-through off make the overlay take them.
 */
package com.wellalin.online.gui.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TouchThroughWebViewTest {

    private final TouchThroughWebView overlay = new TouchThroughWebView(RuntimeEnvironment.getApplication());

    // True when the overlay takes the touch; false leaves it to the game behind.
    private boolean touch(float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The event comes from MotionEvent's pool and is recycled after dispatch.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        boolean taken = overlay.dispatchTouchEvent(down);
        down.recycle();
        return taken;
    }

    @Test
    public void touchesFallThroughUnlessInteractiveModalOrInsideTheBounds() {
        assertFalse(touch(10, 10));

        overlay.setInteractiveBounds(0, 0, 100, 100);
        assertTrue(touch(10, 10));
        // 200,200 lies outside the 0..100 bounds, so it falls through.
        assertFalse(touch(200, 200));

        // Bounds are cleared first so only the mode flag decides the next case.
        overlay.clearInteractiveBounds();
        overlay.setInteractive(true);
        assertTrue(touch(200, 200));
        overlay.setInteractive(false);
        overlay.setModalMode(true);
        assertTrue(touch(200, 200));
        overlay.setModalMode(false);
        overlay.setTouchPassThrough(false);
        assertTrue(touch(200, 200));
        overlay.setTouchPassThrough(true);
        // With pass-through back on and no other mode set, touches fall through again.
        assertFalse(touch(200, 200));
    }
}
