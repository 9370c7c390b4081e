/*
 * Runnable that clears the interactive bounds of the "uikit" TouchThroughWebView held by the
 * CefOverlayManager singleton.
 */
package com.wellalin.online.gui.bridge;

import com.wellalin.online.gui.manager.CefOverlayManager;
import com.wellalin.online.gui.view.TouchThroughWebView;

class ClearInteractiveBoundsTask implements Runnable {
    final RuntimeOverlayBridge bridge;

    ClearInteractiveBoundsTask(final RuntimeOverlayBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void run() {
        final CefOverlayManager instance = CefOverlayManager.getInstance();
        // It does nothing when either the manager or the "uikit" view is missing.
        if (instance != null) {
            final TouchThroughWebView touchThroughWebView = instance.getTouchThroughWebView("uikit");
            if (touchThroughWebView != null) {
                touchThroughWebView.clearInteractiveBounds();
            }
        }
    }
}
