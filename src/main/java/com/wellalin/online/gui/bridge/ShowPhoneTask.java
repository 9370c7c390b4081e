/*
 * Runnable that shows the "phone" overlay through the CefOverlayManager singleton, passing true as
 * the second argument; it skips when no manager exists and sends no command.
 */
package com.wellalin.online.gui.bridge;

import com.wellalin.online.gui.manager.CefOverlayManager;

class ShowPhoneTask implements Runnable {
    final RuntimeOverlayBridge bridge;

    ShowPhoneTask(final RuntimeOverlayBridge bridge) {
        this.bridge = bridge;
    }

    @Override
    public void run() {
        final CefOverlayManager instance = CefOverlayManager.getInstance();
        if (instance != null) {
            instance.showOverlay("phone", true);
        }
    }
}
