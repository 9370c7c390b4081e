package com.wellalin.online.core;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.jalnozo.devtech.NvEventQueueActivity;
import com.wellalin.online.gui.manager.CefOverlayManager;

/**
 * The game activity: NvEventQueueActivity with the engine's libraries. Other parts reach the
 * running game through the static activity field (directly or by reflection).
 */
public class Samp extends NvEventQueueActivity {
    private static final String TAG = "Samp";

    public static Samp activity;

    static {
        // The engine libraries in load order; libviceside links against the others. A failure is
        // kept for onCreate, which then shows the incompatible-device dialog.
        try {
            System.loadLibrary("GTASA");
            System.loadLibrary("bass");
            System.loadLibrary("bass_fx");
            System.loadLibrary("multiplayer");
            System.loadLibrary("viceside");
        } catch (UnsatisfiedLinkError e) {
            nativeLibraryError = e;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = this;
        super.onCreate(savedInstanceState);
    }

    /**
     * Leaves the game the way the Flutter "exitGame" call does.
     */
    public void exitGame() {
        CefOverlayManager.exitApp(this);
    }

    public static void handlePacket(Samp samp, String packet) {
        Log.d(TAG, "packet: " + packet);
    }

    public static void handleMessage(Samp samp, String message) {
        Toast.makeText(samp, message, Toast.LENGTH_SHORT).show();
    }

    public static final class Companion {
        /**
         * Moves a view to the given position in its parent.
         */
        public static void applyViewUpdate(View view, int x, int y) {
            view.setX(x);
            view.setY(y);
        }
    }
}
