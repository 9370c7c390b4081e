/*
 * Sends an action id to native code, or falls back to a short key press delivered to the activity.
 * All work runs on the main thread, where a set of held key codes drops a repeat of an action
 * while its earlier press is still in progress. A native success holds the key for 180 ms; the
 * fallback sends a key down, then a key up 80 ms later, and releases the key after that. Some
 * actions are not sent at all when the native path fails.
 */
package com.wellalin.online.gui.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;

import java.util.HashSet;

final class NativeActionInput {
    private final Activity activity;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Key codes with a press in progress; touched only in tasks posted to the main handler.
     */
    private final HashSet<Integer> held = new HashSet<>();

    NativeActionInput(Activity activity) {
        this.activity = activity;
    }

    void press(int action) {
        final int keyCode = keyCode(action);
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
            return;
        }
        main.post(() -> {
            // Returns early when the activity is going away, or when add returns false because the
            // same key code is already held.
            if (activity.isFinishing() || activity.isDestroyed() || !held.add(keyCode)) {
                return;
            }
            try {
                if (queueNativeAction(action)) {
                    // The key stays held for 180 ms after a native success, which drops quick
                    // repeats of the same action.
                    main.postDelayed(() -> held.remove(keyCode), 180L);
                    return;
                }
            } catch (UnsatisfiedLinkError error) {
                Log.e("ViceActionInput", "Native action adapter unavailable", error);
            }
            // These action ids get no key-event fallback: the key is released and the action is
            // dropped.
            if (action == 1 || action == 2
                    || action == 0 || action == 14
                    || action == 3 || action == 13) {
                held.remove(keyCode);
                Log.e("ViceActionInput", "Unsupported native input binary; action not sent");
                return;
            }
            long time = SystemClock.uptimeMillis();
            KeyEvent down = new KeyEvent(time, time, KeyEvent.ACTION_DOWN, keyCode, 0);
            // If the down event cannot be delivered, no up event is sent and the key is released
            // at once.
            if (!deliver(down)) {
                held.remove(keyCode);
                return;
            }
            // The finally block releases the key even if building or delivering the up event
            // throws.
            main.postDelayed(() -> {
                try {
                    KeyEvent up = new KeyEvent(time, SystemClock.uptimeMillis(), KeyEvent.ACTION_UP, keyCode, 0);
                    deliver(up);
                } finally {
                    held.remove(keyCode);
                }
            }, 80L);
        });
    }

    /**
     * Looks up a public keyEvent(int, int, int, int, KeyEvent) method on the activity's class at
     * run time and calls it; any failure, including a missing method, returns false.
     */
    private boolean deliver(KeyEvent event) {
        try {
            activity.getClass()
                    .getMethod("keyEvent", int.class, int.class, int.class, int.class, KeyEvent.class)
                    .invoke(activity, event.getAction(), event.getKeyCode(), event.getUnicodeChar(),
                            event.getMetaState(), event);
            Log.i("ViceActionInput", "key=" + event.getKeyCode() + " action=" + event.getAction());
            return true;
        } catch (Throwable error) {
            Log.e("ViceActionInput", "Native key delivery failed", error);
            return false;
        }
    }

    // Maps an action id to its key code, or KEYCODE_UNKNOWN when it has none.
    static int keyCode(int action) {
        switch (action) {
            case 0: case 14: return KeyEvent.KEYCODE_N;
            case 1: return KeyEvent.KEYCODE_Y;
            case 2: return KeyEvent.KEYCODE_F;
            case 3: case 13: return KeyEvent.KEYCODE_H;
            case 15: return KeyEvent.KEYCODE_G;
            default: return KeyEvent.KEYCODE_UNKNOWN;
        }
    }

    private static native boolean queueNativeAction(int action);
}
