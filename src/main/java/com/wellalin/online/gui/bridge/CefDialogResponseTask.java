/*
 * Runnable that forwards a dialog answer (dialog id, button id, list item and text input) to a
 * sendCefDialogResponse method. It finds that method by reflection on the object returned by
 * RuntimeOverlayBridge.access$000().
 */
package com.wellalin.online.gui.bridge;

import android.util.Log;

import java.lang.reflect.Method;

class CefDialogResponseTask implements Runnable {
    final RuntimeOverlayBridge bridge;
    final int dialogId;
    final int buttonId;
    final int listItem;
    final String input;

    CefDialogResponseTask(final RuntimeOverlayBridge bridge, final int dialogId, final int buttonId, final int listItem, final String input) {
        this.bridge = bridge;
        this.dialogId = dialogId;
        this.buttonId = buttonId;
        this.listItem = listItem;
        this.input = input;
    }

    @Override
    public void run() {
        try {
            // getMethod finds only public methods, inherited ones included, that take exactly
            // three ints and a String.
            final Method method = RuntimeOverlayBridge.access$000().getClass().getMethod("sendCefDialogResponse", Integer.TYPE, Integer.TYPE, Integer.TYPE, String.class);
            method.setAccessible(true);
            // A null input is sent as an empty string; any failure in the lookup or the call is
            // only logged as a warning.
            method.invoke(RuntimeOverlayBridge.access$000(), this.dialogId, this.buttonId, this.listItem, (this.input != null) ? this.input : "");
        }
        catch (final Throwable t) {
            Log.w("RuntimeOverlayBridge", "[Bridge] sendCefDialogResponse unavailable, dispatching dialog command");
        }
    }
}
