/*
 * Runnable that hides the "inventory" overlay through the CefOverlayManager singleton, then sends
 * "/closeinv" through RuntimeOverlayBridge.dispatchCommand.
 */
package com.wellalin.online.gui.bridge;

import com.wellalin.online.gui.manager.CefOverlayManager;

class CloseInventoryTask implements Runnable {
    final RuntimeOverlayBridge bridge;

    CloseInventoryTask(final RuntimeOverlayBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void run() {
        final CefOverlayManager instance = CefOverlayManager.getInstance();
        if (instance != null) {
            instance.hideOverlay("inventory");
        }
        // The command is sent even when no overlay manager exists.
        RuntimeOverlayBridge.dispatchCommand("/closeinv");
    }
}
