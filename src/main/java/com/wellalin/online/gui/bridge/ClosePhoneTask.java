/*
 * Runnable that hides the "phone" overlay through the CefOverlayManager singleton, then sends
 * "/closephone" through RuntimeOverlayBridge.dispatchCommand.
 */
package com.wellalin.online.gui.bridge;

import com.wellalin.online.gui.manager.CefOverlayManager;

class ClosePhoneTask implements Runnable {
    final RuntimeOverlayBridge bridge;

    ClosePhoneTask(final RuntimeOverlayBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void run() {
        final CefOverlayManager instance = CefOverlayManager.getInstance();
        if (instance != null) {
            instance.hideOverlay("phone");
        }
        // The command is sent even when no overlay manager exists.
        RuntimeOverlayBridge.dispatchCommand("/closephone");
    }
}
