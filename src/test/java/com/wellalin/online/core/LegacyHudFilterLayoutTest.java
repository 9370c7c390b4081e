/*
 * Checks how LegacyHudFilterLayout routes touches. tapThrough clicks the child HUD view under a
 * point, and a touch on no child is not consumed, so it can fall through to what lies beneath. In
 * menu mode the layout consumes the touch and reports it to the menu touch listener as fractions
 * of its own size.
 */
package com.wellalin.online.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LegacyHudFilterLayoutTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final LegacyHudFilterLayout hud = new LegacyHudFilterLayout(activity);
    private int menuTaps;

    /**
     * Sends only an ACTION_DOWN and returns whether the layout consumed it, which is the
     * pass-through signal the assertions read.
     */
    private boolean touch(float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        boolean taken = hud.dispatchTouchEvent(down);
        down.recycle();
        return taken;
    }

    @Test
    public void tapThroughClicksTheHudAndMenuModeKeepsTouchesFromTheGame() {
        View menuBox = new View(activity);
        menuBox.setOnClickListener(v -> menuTaps++);
        hud.addView(menuBox, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(hud, new FrameLayout.LayoutParams(1000, 500));
        // Runs the pending layout pass so menuBox has bounds before tapThrough hit-tests it.
        shadowOf(Looper.getMainLooper()).idle();

        hud.tapThrough(50, 50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, menuTaps);
        // The point (500, 250) lies outside menuBox's 100×100 box at the top-left, so no child
        // takes it.
        assertFalse(touch(500, 250));

        float[] seen = new float[2];
        hud.setMenuMode(true);
        hud.setMenuTouchListener((x, y) -> { seen[0] = x; seen[1] = y; });
        assertTrue(touch(500, 125));
        // The layout is 1000×500, so (500, 125) becomes 500/1000 = 0.5 and 125/500 = 0.25.
        assertArrayEquals(new float[]{0.5f, 0.25f}, seen, 0.0001f);

        hud.setMenuTouchListener(null);
        // Leaving menu mode brings pass-through back for the same point tested before.
        hud.setMenuMode(false);
        assertFalse(touch(500, 250));
    }
}
