package com.wellalin.online.gui.manager;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import java.nio.ByteBuffer;

public final class CefOverlayManager {
    private static final String TAG = "CefOverlayManager";
    private static final String HAND_SETTINGS_PREF = "hud_render_settings";
    private static final String HAND_POS_X_KEY = "hand_position_x";
    private static final String HAND_POS_Y_KEY = "hand_position_y";
    private static final String HAND_SCALE_KEY = "hand_scale";
    private static final String HAND_COLOR_KEY = "hand_color";
    private static final String DEFAULT_HAND_COLOR = "#FFFFFF";

    private static final String HUD_ACTION_CONTAINER_NAME = "hud_action_touch_container";
    private static final String HUD_ACTION_HAND_ICON_NAME = "hud_action_hand_icon";

    private final Activity mActivity;
    private final Handler mMainHandler;

    public void applyHandButtonSettings() {
        if (mActivity == null) return;
        // Views may only be changed on the main thread, so the work is posted; the caller returns
        // before any setting is applied.
        mMainHandler.post(() -> {
            try {
                SharedPreferences prefs = mActivity.getSharedPreferences(HAND_SETTINGS_PREF, android.content.Context.MODE_PRIVATE);
                int posX = prefs.getInt(HAND_POS_X_KEY, -1);
                int posY = prefs.getInt(HAND_POS_Y_KEY, -1);
                // Scale is stored as a percentage and clamped to 50..200, e.g. 150 gives 1.5f and
                // a stored 300 gives 2.0f.
                int scaleInt = clampInt(prefs.getInt(HAND_SCALE_KEY, 100), 50, 200);
                String color = prefs.getString(HAND_COLOR_KEY, DEFAULT_HAND_COLOR);

                // Apply container position/scale.
                int containerId = mActivity.getResources().getIdentifier(HUD_ACTION_CONTAINER_NAME, "id", mActivity.getPackageName());
                // getIdentifier returns 0 when no id has this name, so the layout may lack the
                // container.
                if (containerId != 0) {
                    View container = mActivity.findViewById(containerId);
                    if (container != null) {
                        float scale = scaleInt / 100f;

                        // Positions default to -1 when never saved; if either one is negative,
                        // only the scale is applied and any earlier offset is cleared to 0.
                        if (posX >= 0 && posY >= 0) {
                            setActionViewPosition(container, posX, posY, scale);
                        } else {
                            container.setScaleX(scale);
                            container.setScaleY(scale);
                            container.setTranslationX(0f);
                            container.setTranslationY(0f);
                        }
                    }
                }

                // Apply hand icon tint.
                int iconId = mActivity.getResources().getIdentifier(HUD_ACTION_HAND_ICON_NAME, "id", mActivity.getPackageName());
                if (iconId != 0) {
                    // A view under this id that is not an ImageView throws here and lands in the
                    // outer catch, skipping the tint.
                    ImageView hand = (ImageView) mActivity.findViewById(iconId);
                    if (hand != null && color != null && !color.trim().isEmpty()) {
                        try {
                            // parseColor throws on a malformed string; that error is swallowed, so
                            // the icon keeps its previous tint. SRC_IN recolours the icon while
                            // keeping its transparency.
                            hand.setColorFilter(Color.parseColor(color.trim()), PorterDuff.Mode.SRC_IN);
                        } catch (Throwable ignored) {}
                    }
                }
            } catch (Throwable t) {
                Log.w(TAG, "[HAND] Error applying hand button settings", t);
            }
        });
    }

    /**
     * Expects min <= max.
     */
    private int clampInt(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private int dpToPx(float dp) {
        // With no activity, density 1 is assumed; otherwise 8dp at density 2.75 rounds to 22px.
        if (mActivity == null) return Math.round(dp);
        float density = mActivity.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    private static native boolean nativeCharactersReady();

    private static native void nativeCycleWeapon();

    private static native boolean nativeDroneModelsReady();

    private static native boolean nativeEmotesReady();

    private static native boolean nativeEmptyGunsReady();

    private static native boolean nativeLadangModelsReady();

    private static native boolean nativeMansionModelsReady();

    static native void nativeMapEdAim(int value);

    static native void nativeMapEdGizmo(float x, float y, float z, float rx, float ry, float rz, float scale, int mode);

    private static native int[] nativeOwnedWeapons();

    private static native void nativePhoneCamera(int mode);

    private static native void nativeResetSync();

    private static native void nativeSelectWeapon(int weaponId);

    private static native boolean nativeSendDialogResponse(int dialogId, int button, int listItem, byte[] input);

    static native int nativeSpeakerRead(float[] out);

    static native void nativeSpeakerWatch(int[] ids);

    private static native boolean nativeStudioReady();

    public static native void nativeTriggerAction(int action);

    static native void nativeTvFrame(int tvId, ByteBuffer frame, int width, int height);

    private static native boolean nativeTvModelsReady();

    static native void nativeTvRemove(int tvId);

    static native void nativeTvSet(int tvId, int modelId, float x, float y, float z, float rotation, int flags);

    public static class SlotConfig {
        public final String name;
        public final String containerName;
        public final String placeholderName;
        public final String assetPath;
        public final boolean touchThrough;
        public final boolean immediate;
        public final boolean opaque;
        public final int initialScale;

        /**
         * 0 means the id is not resolved yet, matching getIdentifier's not-found value; unlike the
         * final fields above, these can be set later.
         */
        public int containerId = 0;
        public int placeholderId = 0;

        public SlotConfig(String name, String containerName, String placeholderName, String assetPath,
                          boolean touchThrough, boolean immediate, boolean opaque, int initialScale) {
            this.name = name;
            this.containerName = containerName;
            this.placeholderName = placeholderName;
            this.assetPath = assetPath;
            this.touchThrough = touchThrough;
            this.immediate = immediate;
            this.opaque = opaque;
            this.initialScale = initialScale;
        }
    }
} // end class CefOverlayManager
