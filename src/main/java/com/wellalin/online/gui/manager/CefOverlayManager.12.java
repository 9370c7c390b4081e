package com.wellalin.online.gui.manager;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.wellalin.online.gui.view.TouchThroughWebView;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONObject;

/**
 * Drives the WebView overlay slots (chat, hud, uikit) and the native HUD action button. All view
 * work is posted to mMainHandler.
 */
public final class CefOverlayManager {

    private static final String CHAT_BRIDGE = "ViceSideChatSync";
    private static final String HUD_HAND_COLOR = "#FFFFFF";

    private final Activity              mActivity;
    private final NativeActionInput     mActionInput;
    private final Handler               mMainHandler;
    /**
     * Insertion-ordered, so iterating the slots follows registration order.
     */
    private final Map<String, SlotConfig> mSlotConfigs = new LinkedHashMap<>();
    /**
     * Volatile because openChatSettingsOverlay and closeChatSettingsOverlay set it on the caller's
     * thread, while onChatInputClosed reads it inside a runnable on the main thread.
     */
    private volatile boolean            mChatSettingsOpen = false;
    private boolean                     mActionPromptRequested;
    private boolean                     mExternalMediaVisible;
    private String mCurrentActionKey = "Y";

    private FrameLayout mHudActionEditorOverlay = null;
    /**
     * Key is a button id such as "chat" or "hand_touch". The value is {x, y}, with -1 meaning no
     * saved position.
     */
    private final java.util.Map<String, int[]> mEditorPositions = new java.util.HashMap<>();
    private final java.util.Map<String, int[]> mOriginalPositions = new java.util.HashMap<>();
    private int mEditorButtonScale = 100;
    private int mOriginalButtonScale = 100;
    private int mEditorHandScale = 100;
    private int mOriginalHandScale = 100;
    private String mEditorHandColor = HUD_HAND_COLOR;
    private String mOriginalHandColor = HUD_HAND_COLOR;
    private boolean mWasHandTouchVisibleBeforeEditor = false;

    public static class SlotConfig {
        public final String name;
        public final int    initialScale;
        public final boolean touchThrough;
        public final boolean immediate;
        public final boolean opaque;
        public final String containerName;
        public final String placeholderName;
        public final String assetPath;
        /**
         * 0 means the view id has not been resolved. Every lookup checks for non-zero before
         * calling findViewById.
         */
        public int containerId   = 0;
        public int placeholderId = 0;

        public SlotConfig(String name, String containerName, String placeholderName, String assetPath,
                          boolean touchThrough, boolean immediate, boolean opaque, int initialScale) {
            this.name            = name;
            this.containerName   = containerName;
            this.placeholderName = placeholderName;
            this.assetPath       = assetPath;
            this.touchThrough    = touchThrough;
            this.immediate       = immediate;
            this.opaque          = opaque;
            this.initialScale    = initialScale;
        }
    }

    /**
     * Returns the chat overlay to pass-through at elevation 0, unless the chat settings panel is
     * still open.
     */
    public void onChatInputClosed() {
        mMainHandler.post(() -> {
            try {
                if (mChatSettingsOpen) {
                    Log.i("CefOverlayManager", "[CHAT] onChatInputClosed: chat settings panel is open, keeping touch interactive");
                    return;
                }

                WebView chat = getWebView("chat");
                if (chat != null) {
                    chat.clearFocus();

                    if (chat instanceof TouchThroughWebView) {
                        TouchThroughWebView ttWv = (TouchThroughWebView) chat;
                        ttWv.setModalMode(false);
                        ttWv.setInteractive(false);
                        ttWv.setTouchPassThrough(true);
                    }

                    chat.setElevation(0f);
                }

                SlotConfig chatSlot = mSlotConfigs.get("chat");
                if (chatSlot != null && chatSlot.containerId != 0) {
                    View container = mActivity.findViewById(chatSlot.containerId);
                    if (container != null) {
                        container.setElevation(0f);
                    }
                }
            } catch (Throwable t) {
                Log.w("CefOverlayManager", "[CHAT] Error closing chat input", t);
            }
        });
    }

    public void showNativeActionTouchUi(String actionKey, String actionLabel) {
        mMainHandler.post(() -> {
            // Set before the try block, so the request is recorded even when the activity or views
            // are missing and the method returns early.
            mActionPromptRequested = true;
            try {
                if (mActivity == null) {
                    return;
                }

                int containerId = mActivity.getResources().getIdentifier(
                        "hud_action_touch_container", "id", mActivity.getPackageName());
                int keyId = mActivity.getResources().getIdentifier(
                        "hud_action_key", "id", mActivity.getPackageName());
                int labelId = mActivity.getResources().getIdentifier(
                        "hud_action_label", "id", mActivity.getPackageName());
                int badgeId = mActivity.getResources().getIdentifier(
                        "hud_action_badge", "id", mActivity.getPackageName());

                if (containerId == 0) {
                    return;
                }

                View container = mActivity.findViewById(containerId);
                if (container == null) {
                    return;
                }

                // Normalises the key. For example " e " becomes "E", and null or blank becomes
                // "Y".
                mCurrentActionKey = (actionKey != null && !actionKey.trim().isEmpty()) ?
                        actionKey.trim().toUpperCase(java.util.Locale.US) : "Y";

                if (keyId != 0) {
                    TextView keyView = mActivity.findViewById(keyId);
                    if (keyView != null) {
                        keyView.setText(mCurrentActionKey);
                    }
                }

                if (labelId != 0) {
                    TextView labelView = mActivity.findViewById(labelId);
                    if (labelView != null) {
                        // Strip colour codes like ~r~ and a leading "[KEY]" prefix from the label
                        String txt = actionLabel != null ? actionLabel.replaceAll("~[a-zA-Z]~", "").trim() : "";

                        // Only a whole-label match on "[alnum]" is stripped. For example "~g~[E]
                        // Buy" becomes "[E] Buy" after the colour strip, then "Buy". A bare "[E]"
                        // leaves an empty label, which hides the badge and keeps the previous
                        // label text.
                        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\[([A-Za-z0-9]+)\\]\\s*(.*)").matcher(txt);
                        if (m.matches()) {
                            txt = m.group(2).trim();
                        }

                        // An empty label does not clear labelView, so the last text stays behind
                        // the hidden badge.
                        if (!txt.isEmpty()) {
                            labelView.setText(txt);
                            if (badgeId != 0) {
                                View b = mActivity.findViewById(badgeId);
                                if (b != null) b.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (badgeId != 0) {
                                View b = mActivity.findViewById(badgeId);
                                if (b != null) b.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                // The key and label are already updated at this point but the container is not
                // shown. mActionPromptRequested stays true while media is visible.
                if (mExternalMediaVisible) {
                    suppressActionPromptForMedia();
                    return;
                }

                container.setVisibility(View.VISIBLE);
                // Hand scale is clamped to 50..200 percent. For example a stored 150 gives a 1.5f
                // animation scale, and a stored 300 gives 2.0f.
                int scalePct = clampInt(mActivity.getSharedPreferences("hud_render_settings", 0).getInt("hand_scale", 100), 50, 200);
                float scale = scalePct / 100.0f;
                container.setVisibility(View.VISIBLE);
                applyHandButtonSettings();
                container.animate()
                        .alpha(1.0f)
                        .scaleX(scale)
                        .scaleY(scale)
                        .setDuration(200)
                        .start();
            } catch (Throwable t) {
                Log.w("CefOverlayManager", "[TEXTUI] Error showing native action touch UI", t);
            }
        });
    }

    public void hideNativeActionTouchUi() {
        mMainHandler.post(() -> {
            // Cleared before any view checks, for the same reason as in showNativeActionTouchUi.
            mActionPromptRequested = false;
            try {
                if (mActivity == null) {
                    return;
                }

                int containerId = mActivity.getResources().getIdentifier(
                        "hud_action_touch_container", "id", mActivity.getPackageName());
                if (containerId != 0) {
                    View container = mActivity.findViewById(containerId);
                    // Only a visible container is animated. The 150 ms end action sets it to GONE,
                    // so a show posted during that window can be overridden when the animation
                    // ends.
                    if (container != null && container.getVisibility() == View.VISIBLE) {
                        container.animate()
                                .alpha(0.0f)
                                .scaleX(0.7f)
                                .scaleY(0.7f)
                                .setDuration(150)
                                .withEndAction(() -> container.setVisibility(View.GONE))
                                .start();
                    }
                }
            } catch (Throwable t) {
                Log.w("CefOverlayManager", "[TEXTUI] Error hiding native action touch UI", t);
            }
        });
    }

    public void sendActionButtonSafely(int keyCode) {
        // Presses are dropped while external media is showing.
        if (mExternalMediaVisible) {
            return;
        }
        mActionInput.press(keyCode);
    }

    /**
     * Stores the key exactly as given: no trim, no upper-casing, and no "Y" fallback, unlike
     * showNativeActionTouchUi.
     */
    public void setCurrentActionKey(String key) {
        mCurrentActionKey = key;
    }

    public String getCurrentActionKey() {
        return mCurrentActionKey;
    }

    public void openChatSettingsOverlay() {
        // Set before posting anything, so an onChatInputClosed posted after this call sees the
        // panel as open and leaves chat touch interactive. This holds whether or not the Flutter
        // path takes over.
        mChatSettingsOpen = true;
        FlutterUiPort ui = FlutterUiPort.get(this, mActivity);
        if (ui != null && ui.chatDrawn()) {
            mMainHandler.post(() -> ui.chatSettings(true));
            return;
        }
        mMainHandler.post(() -> {
            try {
                SlotConfig chatSlot = mSlotConfigs.get("chat");
                if (chatSlot != null && chatSlot.containerId != 0) {
                    View container = mActivity.findViewById(chatSlot.containerId);
                    if (container != null) {
                        container.setVisibility(View.VISIBLE);
                        // Elevation 150 places chat settings above the HUD settings overlay, which
                        // uses 110.
                        container.bringToFront();
                        container.setElevation(150f);
                    }
                }

                WebView chat = ensureOverlayConfigured("chat");
                if (chat != null) {
                    chat.setVisibility(View.VISIBLE);
                    chat.bringToFront();
                    chat.setElevation(150f);
                    chat.setFocusable(true);
                    chat.setFocusableInTouchMode(true);
                    chat.requestFocus();

                    if (chat instanceof TouchThroughWebView) {
                        TouchThroughWebView ttWv = (TouchThroughWebView) chat;
                        ttWv.clearInteractiveBounds();
                        ttWv.setModalMode(true);
                        ttWv.setInteractive(true);
                        ttWv.setTouchPassThrough(false);
                    }

                    // Sent only after the WebView is focused and interactive, so the panel can
                    // take touches as soon as it opens.
                    evaluateSafeJs("chat", CHAT_BRIDGE, null,
                        "{\"type\":\"openSettingsPanel\"}");
                }
            } catch (Throwable t) {
                Log.w("CefOverlayManager", "[CHAT] Error opening chat settings", t);
            }
        });
    }

    public void closeChatSettingsOverlay() {
        mChatSettingsOpen = false;
        FlutterUiPort ui = FlutterUiPort.get(this, mActivity);
        if (ui != null && ui.chatDrawn()) {
            mMainHandler.post(() -> ui.chatSettings(false));
            return;
        }
        mMainHandler.post(() -> {
            try {
                WebView chat = getWebView("chat");
                if (chat != null) {
                    // The close message goes out before focus and touch are released.
                    evaluateSafeJs("chat", CHAT_BRIDGE, null,
                        "{\"type\":\"closeSettingsPanel\"}");

                    chat.clearFocus();

                    if (chat instanceof TouchThroughWebView) {
                        TouchThroughWebView ttWv = (TouchThroughWebView) chat;
                        ttWv.setModalMode(false);
                        ttWv.setInteractive(false);
                        ttWv.setTouchPassThrough(true);
                    }

                    chat.setElevation(0f);
                }

                SlotConfig chatSlot = mSlotConfigs.get("chat");
                if (chatSlot != null && chatSlot.containerId != 0) {
                    View container = mActivity.findViewById(chatSlot.containerId);
                    if (container != null) {
                        container.setElevation(0f);
                    }
                }
            } catch (Throwable t) {
                Log.w("CefOverlayManager", "[CHAT] Error closing chat settings", t);
            }
        });
    }

    public void openCefHudSettings() {
        mMainHandler.post(() -> {
            try {
                SlotConfig hudSlot = mSlotConfigs.get("hud");
                if (hudSlot != null && hudSlot.containerId != 0) {
                    View container = mActivity.findViewById(hudSlot.containerId);
                    if (container != null) {
                        container.setVisibility(View.VISIBLE);
                        container.bringToFront();
                        container.setElevation(110f);
                    }
                }

                WebView hud = ensureOverlayConfigured("hud");
                if (hud != null) {
                    hud.setVisibility(View.VISIBLE);
                    hud.bringToFront();
                    hud.setElevation(110f);
                    hud.setFocusable(true);
                    hud.setFocusableInTouchMode(true);
                    hud.requestFocus();

                    if (hud instanceof TouchThroughWebView) {
                        TouchThroughWebView ttWv = (TouchThroughWebView) hud;
                        ttWv.setModalMode(true);
                        ttWv.setInteractive(true);
                        ttWv.setTouchPassThrough(false);
                    }

                    // Runs before the JS message, so native editor state is set before the page
                    // opens its panel.
                    onHudEditor(true);
                    evaluateSafeJs("hud", HUD_BRIDGE, null,
                        "{\"action\":\"ui:setSettingsOpen\",\"data\":true,\"open\":true}");
                }
            } catch (Throwable t) {
                Log.w("CefOverlayManager", "[HUD] Error opening CEF hud settings", t);
            }
        });
    }

    public void closeCefHudSettings() {
        mMainHandler.post(() -> {
            try {
                WebView hud = getWebView("hud");
                if (hud != null) {
                    evaluateSafeJs("hud", HUD_BRIDGE, null,
                        "{\"action\":\"ui:setSettingsOpen\",\"data\":false,\"open\":false}");

                    hud.clearFocus();

                    if (hud instanceof TouchThroughWebView) {
                        TouchThroughWebView ttWv = (TouchThroughWebView) hud;
                        ttWv.setModalMode(false);
                        ttWv.setInteractive(false);
                        ttWv.setTouchPassThrough(true);
                    }

                    hud.setElevation(0f);
                }

                SlotConfig hudSlot = mSlotConfigs.get("hud");
                if (hudSlot != null && hudSlot.containerId != 0) {
                    View container = mActivity.findViewById(hudSlot.containerId);
                    if (container != null) {
                        container.setElevation(0f);
                    }
                }

                // Runs last, after touch is released and elevation is reset.
                onHudEditor(false);
            } catch (Throwable t) {
                Log.w("CefOverlayManager", "[HUD] Error closing CEF hud settings", t);
            }
        });
    }

    public void showUiKitProgress(String title, int durationMs) {
        mMainHandler.post(() -> {
            try {
                showOverlay("uikit", false);
                JSONObject cmd = new JSONObject();
                cmd.put("action", "showProgress");
                cmd.put("title", title != null ? title : "Memproses...");
                // A non-positive duration falls back to 3000 ms, and a null title falls back to
                // the default text.
                cmd.put("durationMs", durationMs > 0 ? durationMs : 3000);
                // Single quotes in the JSON are escaped so the payload fits inside the
                // single-quoted JS string argument.
                evaluateJavascript("uikit", "window.onInterfaceEvent('uikit', '" + cmd.toString().replace("'", "\\'") + "')");
            } catch (Throwable t) {
                Log.w("CefOverlayManager", "[UIKIT] Error showing progress", t);
            }
        });
    }

    public void hideUiKitProgress() {
        mMainHandler.post(() -> {
            try {
                JSONObject cmd = new JSONObject();
                cmd.put("action", "hideProgress");
                evaluateJavascript("uikit", "window.onInterfaceEvent('uikit', '" + cmd.toString().replace("'", "\\'") + "')");
            } catch (Throwable t) {
                Log.w("CefOverlayManager", "[UIKIT] Error hiding progress", t);
            }
        });
    }

    public void updateUiKitProgress(double percent) {
        mMainHandler.post(() -> {
            try {
                JSONObject cmd = new JSONObject();
                cmd.put("action", "updateProgress");
                // percent is taken as a fraction and truncated. For example 0.42 sends 42 and
                // 0.999 sends 99. The value is not clamped.
                cmd.put("pct", (int)(percent * 100));
                evaluateJavascript("uikit", "window.onInterfaceEvent('uikit', '" + cmd.toString().replace("'", "\\'") + "')");
            } catch (Throwable t) {
                Log.w("CefOverlayManager", "[UIKIT] Error updating progress", t);
            }
        });
    }

    public void openHudActionEditor() {
        if (mActivity == null) return;
        // The null check runs on the caller's thread, before posting.
        mMainHandler.post(() -> {
            // Retry once the client menu has had time to close
            if (closeClientMenuForScreen()) {
                // Re-enters the whole method after 300 ms, so the menu check runs again on each
                // attempt.
                mMainHandler.postDelayed(() -> openHudActionEditor(), 300);
                return;
            }

            try {
                // A non-null overlay means an editor is already open. This is the only guard
                // against opening a second one.
                if (mHudActionEditorOverlay != null) {
                    return;
                }

                collapseHudShortcutMenu();
                hideOverlay("toggle");

                android.content.SharedPreferences prefs = mActivity.getSharedPreferences("action_button_layout", 0);
                android.content.SharedPreferences hudPrefs = mActivity.getSharedPreferences("hud_render_settings", 0);

                // The button size range is 50..150, narrower than the 50..200 range used for the
                // hand scale.
                mEditorButtonScale = clampInt(prefs.getInt("size_percent", 100), 50, 150);
                // The Original* fields keep the values read when the editor opened. The Editor*
                // fields are the working copies that the editor changes.
                mOriginalButtonScale = mEditorButtonScale;
                mEditorHandScale = clampInt(hudPrefs.getInt("hand_scale", 100), 50, 200);
                mOriginalHandScale = mEditorHandScale;
                // A null or blank stored colour falls back to white.
                mEditorHandColor = hudPrefs.getString("hand_color", HUD_HAND_COLOR);
                if (mEditorHandColor == null || mEditorHandColor.trim().isEmpty()) {
                    mEditorHandColor = HUD_HAND_COLOR;
                }
                mOriginalHandColor = mEditorHandColor;
                mEditorPositions.clear();
                mOriginalPositions.clear();

                // Positions are loaded for all ten keys, but populateHudActionEditorOverlay adds
                // drag handles for only seven of them. -1 marks a position that was never saved.
                String[] keys = {"chat", "radial", "y", "h", "handsup", "veh_lock", "hand_touch", "weapon_switch", "radio_mic", "point"};
                for (String key : keys) {
                    int x = prefs.getInt(key + "_x", -1);
                    int y = prefs.getInt(key + "_y", -1);
                    // The hand position lives in hud_render_settings. The action_button_layout
                    // value is only the fallback.
                    if ("hand_touch".equals(key)) {
                        x = hudPrefs.getInt("hand_position_x", x);
                        y = hudPrefs.getInt("hand_position_y", y);
                    }
                    mOriginalPositions.put(key, new int[]{x, y});
                    mEditorPositions.put(key, new int[]{x, y});
                }

                int nativeContainerId = mActivity.getResources().getIdentifier(
                        "hud_native_controls_container", "id", mActivity.getPackageName());
                // If the native controls container id is missing, the editor attaches to the
                // window decor view instead.
                ViewGroup nativeContainer = nativeContainerId != 0 ? (ViewGroup) mActivity.findViewById(nativeContainerId) : null;
                if (nativeContainer == null) {
                    nativeContainer = (ViewGroup) mActivity.getWindow().getDecorView();
                }

                FrameLayout editor = new FrameLayout(mActivity);
                // Stored before addView so that a retried openHudActionEditor, or the delayed
                // populate step, can tell this editor is the current one.
                mHudActionEditorOverlay = editor;
                // Clickable and focusable, so touches on the dimmed area do not reach the HUD
                // views underneath.
                editor.setClickable(true);
                editor.setFocusable(true);
                editor.setBackgroundColor(Color.argb(125, 4, 3, 10));
                editor.setElevation(dpToPx(160));

                nativeContainer.addView(editor, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                ));
                editor.bringToFront();

                int handTouchId = mActivity.getResources().getIdentifier("hud_action_touch_container", "id", mActivity.getPackageName());
                if (handTouchId != 0) {
                    View handTouch = mActivity.findViewById(handTouchId);
                    if (handTouch != null) {
                        // Remembers whether the hand button was visible before the editor forces
                        // it visible for preview.
                        mWasHandTouchVisibleBeforeEditor = handTouch.getVisibility() == View.VISIBLE;
                        handTouch.setVisibility(View.VISIBLE);
                        handTouch.setAlpha(1.0f);
                        
                        int badgeId = mActivity.getResources().getIdentifier("hud_action_badge", "id", mActivity.getPackageName());
                        if (badgeId != 0) {
                            View b = mActivity.findViewById(badgeId);
                            if (b != null) b.setVisibility(View.VISIBLE);
                        }
                        int labelId = mActivity.getResources().getIdentifier("hud_action_label", "id", mActivity.getPackageName());
                        if (labelId != 0) {
                            TextView labelView = mActivity.findViewById(labelId);
                            // Fixed preview text and key, so the button has a realistic size while
                            // it is dragged.
                            if (labelView != null) labelView.setText("Interaksi");
                        }
                        int keyId = mActivity.getResources().getIdentifier("hud_action_key", "id", mActivity.getPackageName());
                        if (keyId != 0) {
                            TextView k = mActivity.findViewById(keyId);
                            if (k != null) k.setText("Y");
                        }
                        
                        applyHandButtonSettings();
                    }
                }

                // Handles need the overlay's measured size, so add them after layout
                editor.post(() -> populateHudActionEditorOverlay(editor));
                Toast.makeText(mActivity, "Geser kotak tombol, lalu tekan Simpan.", Toast.LENGTH_SHORT).show();
            } catch (Throwable t) {
                Log.e("CefOverlayManager", "[EDITOR] Error opening HUD action editor", t);
            }
        });
    }

    private static final String HUD_BRIDGE = "ViceSideHudSync";

    private void populateHudActionEditorOverlay(FrameLayout editor) {
        // Stops if the editor was closed or replaced before this post ran, or has not been laid
        // out yet. This method does not reschedule itself, so in those cases no handles are added.
        if (mHudActionEditorOverlay != editor || editor.getWidth() <= 0 || editor.getHeight() <= 0) {
            return;
        }

        addHudEditorDragHandle(editor, "CHAT", "chat", "open_chat_button");
        addHudEditorDragHandle(editor, "RADIAL", "radial", "btn_shortcuts_main");
        addHudEditorDragHandle(editor, "Y", "y", "hud_y");
        addHudEditorDragHandle(editor, "KUNCI", "veh_lock", "vehicle_lock_butt");
        // The hand handle moves the whole touch container, not only its key view.
        addHudEditorDragHandle(editor, "TANGAN\n(HAND)", "hand_touch", "hud_action_touch_container");
        addHudEditorDragHandle(editor, "WEAPON", "weapon_switch", "hud_weapon_switch");
        addHudEditorDragHandle(editor, "RADIO", "radio_mic", "hud_radio_mic");

        addHudEditorToolbar(editor);
    }

}
