/*
 * Runnable that hides the "atm" overlay through the CefOverlayManager singleton, then sends
 * "/closeatm" through RuntimeOverlayBridge.dispatchCommand.
 */
package com.wellalin.online.gui.bridge;

import com.wellalin.online.gui.manager.CefOverlayManager;

class CloseAtmTask implements Runnable {
    final RuntimeOverlayBridge bridge;

    CloseAtmTask(final RuntimeOverlayBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void run() {
        final CefOverlayManager instance = CefOverlayManager.getInstance();
        if (instance != null) {
            instance.hideOverlay("atm");
        }
        // The command is sent even when no overlay manager exists.
        RuntimeOverlayBridge.dispatchCommand("/closeatm");
    }
}
