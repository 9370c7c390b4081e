/*
 * Runnable that delivers one command string to a sendCommand(String) method found by reflection.
 * It searches the class of the object from RuntimeOverlayBridge.access$000() first, then each
 * superclass, and stops at the first match.
 */
package com.wellalin.online.gui.bridge;

import android.util.Log;

import java.lang.reflect.Method;

class DispatchCommandTask implements Runnable {
    final String command;

    DispatchCommandTask(String command) {
        this.command = command;
    }

    @Override
    public void run() {
        // Walk up the activity's class hierarchy until a sendCommand(String) method is found
        Class<?> clazz = RuntimeOverlayBridge.access$000().getClass();
        while (clazz != null) {
            try {
                // getDeclaredMethod sees private methods but only on this one class, hence the
                // climb; setAccessible lets a private method be invoked.
                Method method = clazz.getDeclaredMethod("sendCommand", String.class);
                method.setAccessible(true);
                method.invoke(RuntimeOverlayBridge.access$000(), command);

                Log.i("RuntimeOverlayBridge", "[Bridge] Dispatched via " + clazz.getSimpleName() + ".sendCommand: " + command);
                return;
            } catch (NoSuchMethodException ignored) {
                // Only a missing method moves the search up a level; the loop ends after Object,
                // whose superclass is null.
                clazz = clazz.getSuperclass();
            } catch (Throwable t) {
                Log.w("RuntimeOverlayBridge", "[Bridge] Error invoking sendCommand: " + t.getMessage());
                return;
            }
        }

        Log.w("RuntimeOverlayBridge", "[Bridge] sendCommand method not found on activity hierarchy");
    }
}
