/*
 * Runnable that calls setInteractive on the "uikit" TouchThroughWebView with the flag captured at
 * construction. It does nothing when the manager or the view is absent.
 */
package com.wellalin.online.gui.bridge;

import com.wellalin.online.gui.manager.CefOverlayManager;
import com.wellalin.online.gui.view.TouchThroughWebView;

class SetInteractiveTask implements Runnable {
    final RuntimeOverlayBridge bridge;
    final boolean interactive;

    SetInteractiveTask(final RuntimeOverlayBridge bridge, final boolean interactive) {
        this.bridge = bridge;
        this.interactive = interactive;
    }

    @Override
    public void run() {
        final CefOverlayManager instance = CefOverlayManager.getInstance();
        if (instance != null) {
            final TouchThroughWebView touchThroughWebView = instance.getTouchThroughWebView("uikit");
            if (touchThroughWebView != null) {
                touchThroughWebView.setInteractive(this.interactive);
            }
        }
    }
}
