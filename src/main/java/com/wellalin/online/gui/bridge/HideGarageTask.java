/*
 * Runnable that hides the "garage" overlay through the CefOverlayManager singleton when one
 * exists. Unlike the close tasks, it sends no command.
 */
package com.wellalin.online.gui.bridge;

import com.wellalin.online.gui.manager.CefOverlayManager;

class HideGarageTask implements Runnable {
    final RuntimeOverlayBridge bridge;

    HideGarageTask(final RuntimeOverlayBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void run() {
        final CefOverlayManager instance = CefOverlayManager.getInstance();
        if (instance != null) {
            instance.hideOverlay("garage");
        }
    }
}
