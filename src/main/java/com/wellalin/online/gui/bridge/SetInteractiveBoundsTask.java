/*
 * Runnable that passes a left, top, right, bottom rectangle to setInteractiveBounds on the "uikit"
 * TouchThroughWebView. It skips the call when the manager or the view is missing. The values are
 * captured at construction, so the rectangle applied is the one given when the task was made.
 */
package com.wellalin.online.gui.bridge;

import com.wellalin.online.gui.manager.CefOverlayManager;
import com.wellalin.online.gui.view.TouchThroughWebView;

class SetInteractiveBoundsTask implements Runnable {
    final RuntimeOverlayBridge bridge;
    /**
     * Stored as given; no ordering or range check happens here.
     */
    final float left;
    final float top;
    final float right;
    final float bottom;

    SetInteractiveBoundsTask(final RuntimeOverlayBridge bridge, final float left, final float top, final float right, final float bottom) {
        this.bridge = bridge;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void run() {
        final CefOverlayManager instance = CefOverlayManager.getInstance();
        if (instance != null) {
            final TouchThroughWebView touchThroughWebView = instance.getTouchThroughWebView("uikit");
            if (touchThroughWebView != null) {
                touchThroughWebView.setInteractiveBounds(this.left, this.top, this.right, this.bottom);
            }
        }
    }
}
