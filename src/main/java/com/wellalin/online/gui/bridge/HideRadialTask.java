/*
 * Runnable that hides the "radial" overlay through the CefOverlayManager singleton when one
 * exists. Unlike the close tasks, it sends no command.
 */
package com.wellalin.online.gui.bridge;

import com.wellalin.online.gui.manager.CefOverlayManager;

class HideRadialTask implements Runnable {
    final RuntimeOverlayBridge bridge;

    HideRadialTask(final RuntimeOverlayBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void run() {
        final CefOverlayManager instance = CefOverlayManager.getInstance();
        if (instance != null) {
            instance.hideOverlay("radial");
        }
    }
}
