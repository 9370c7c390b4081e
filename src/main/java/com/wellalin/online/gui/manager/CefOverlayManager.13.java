package com.wellalin.online.gui.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.util.HashMap;
import java.util.Map;

public final class CefOverlayManager {
    /**
     * Static: it is shared by every instance and rebuild.
     */
    private static boolean sHudEditorBarTop = true;  // Toolbar position: top=true, bottom=false
    private FrameLayout mHudActionEditorOverlay = null;
    /**
     * Per key, {percentX, percentY} in 0..100, with -1 meaning no custom position.
     */
    private final Map<String, int[]> mEditorPositions = new HashMap<>();
    private final Map<String, int[]> mOriginalPositions = new HashMap<>();
    /**
     * Scales are percentages; 100 means the XML size.
     */
    private int mEditorButtonScale = 100;
    private int mOriginalButtonScale = 100;
    private int mEditorHandScale = 100;
    private int mOriginalHandScale = 100;
    private String mEditorHandColor = "#FFFFFF";
    private String mOriginalHandColor = "#FFFFFF";
    private boolean mWasHandTouchVisibleBeforeEditor = false;
    private final Activity mActivity;
    private final Handler mMainHandler;

        private void addHudEditorDragHandle(FrameLayout root, String label, String key, String viewIdName) {
            int id = mActivity.getResources().getIdentifier(viewIdName, "id", mActivity.getPackageName());
            if (id == 0) return;

            View target = mActivity.findViewById(id);
            if (target == null) return;

            // The "hand_touch" key selects the hand scale, the larger handle and the hand styling.
            boolean hand = "hand_touch".equals(key);
            float scale = (hand ? mEditorHandScale : mEditorButtonScale) / 100f;

            int[] saved = mEditorPositions.get(key);
            // A missing entry or a negative value means no position has been chosen yet.
            int percentX = saved != null && saved[0] >= 0 ? saved[0] : -1;
            int percentY = saved != null && saved[1] >= 0 ? saved[1] : -1;

            if (percentX < 0 || percentY < 0) {
                int[] initialPosition = new int[2];
                float maxX = Math.max(1f, root.getWidth() - Math.max(1, target.getWidth()));
                float maxY = Math.max(1f, root.getHeight() - Math.max(1, target.getHeight()));
                // Derives the starting percent from where the view sits now. maxX is at least 1,
                // so a target as wide as the root cannot divide by zero. For example, root 1000,
                // target 200 and x 400 give 400 * 100 / 800 = 50%.
                percentX = initialPosition[0] = clampInt(Math.round((target.getX() * 100f) / maxX), 0, 100);
                percentY = initialPosition[1] = clampInt(Math.round((target.getY() * 100f) / maxY), 0, 100);
                mEditorPositions.put(key, initialPosition);
            }

            // The drag handle lives in the editor overlay and is sized after the scaled target.
            int handleW = Math.max(dpToPx(48), Math.round(Math.max(dpToPx(38), target.getWidth()) * scale));
            int handleH = Math.max(dpToPx(44), Math.round(Math.max(dpToPx(38), target.getHeight()) * scale));
            // Hand gets a larger handle than the action buttons.
            if (hand) {
                handleW = Math.max(dpToPx(62), Math.round(Math.max(dpToPx(56), target.getWidth()) * scale));
                handleH = Math.max(dpToPx(56), Math.round(Math.max(dpToPx(56), target.getHeight()) * scale));
            }

            TextView bubble = new TextView(mActivity);
            bubble.setText(label);
            bubble.setTextColor(Color.WHITE);
            // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the label follows the system font scale.
            bubble.setTextSize(2, hand ? 10f : 11f);
            bubble.setGravity(Gravity.CENTER);
            bubble.setTypeface(Typeface.DEFAULT_BOLD);

            GradientDrawable bg = new GradientDrawable();
            if (hand) {
                // Dark fill with the current hand color as outline.
                bg.setColor(Color.argb(195, 24, 28, 44));
                int tint;
                // An unparsable colour string falls back to white instead of aborting the handle.
                try { tint = Color.parseColor(mEditorHandColor); } catch (Throwable t) { tint = Color.WHITE; }
                bg.setStroke(dpToPx(2.5f), tint);
                bg.setCornerRadius(dpToPx(12));
            } else {
                bg.setColor(Color.argb(175, 87, 35, 138));
                bg.setStroke(dpToPx(2), Color.parseColor("#C084FC"));
                bg.setCornerRadius(dpToPx(10));
            }
            bubble.setBackground(bg);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(handleW, handleH);
            // Inverse of the percent mapping, but measured against the handle size, not the target
            // size. For example, 50% in a 1000 px root with a 200 px handle gives a leftMargin of
            // 400.
            lp.leftMargin = Math.round(Math.max(0, root.getWidth() - handleW) * percentX / 100f);
            lp.topMargin  = Math.round(Math.max(0, root.getHeight() - handleH) * percentY / 100f);
            root.addView(bubble, lp);

            bubble.setOnTouchListener(new View.OnTouchListener() {
                float dx, dy;
                @Override
                public boolean onTouch(View v, android.view.MotionEvent e) {
                    switch (e.getActionMasked()) {
                        case android.view.MotionEvent.ACTION_DOWN:
                            // Keeps the offset between the finger and the handle corner, so the
                            // handle does not jump under the finger on the first move.
                            dx = e.getRawX() - v.getX();
                            dy = e.getRawY() - v.getY();
                            v.bringToFront();
                            return true;
                        case android.view.MotionEvent.ACTION_MOVE:
                            // Drag the handle within the overlay; the target follows.
                            float nx = e.getRawX() - dx;
                            float ny = e.getRawY() - dy;
                            // Keeps the whole handle inside the overlay. If the handle is wider
                            // than the root, min gives a negative bound and max turns it into 0.
                            nx = Math.max(0, Math.min(root.getWidth() - v.getWidth(), nx));
                            ny = Math.max(0, Math.min(root.getHeight() - v.getHeight(), ny));
                            v.setX(nx);
                            v.setY(ny);

                            float maxPx = Math.max(1f, root.getWidth() - v.getWidth());
                            float maxPy = Math.max(1f, root.getHeight() - v.getHeight());
                            // A fresh array is stored on every move, so an array shared with
                            // mOriginalPositions is never written into.
                            int[] position = new int[2];
                            int px = position[0] = clampInt(Math.round((nx * 100f) / maxPx), 0, 100);
                            int py = position[1] = clampInt(Math.round((ny * 100f) / maxPy), 0, 100);
                            mEditorPositions.put(key, position);

                            // Live-move the matching action button to the same relative point.
                            float liveScale = (hand ? mEditorHandScale : mEditorButtonScale) / 100f;
                            setActionViewPosition(target, px, py, liveScale);
                            // Radial wedges live in hud_shortcut_menu, not next to the main
                            // button. Keep them moving with btn_shortcuts_main during drag.
                            if ("radial".equals(key)) {
                                int menuId = mActivity.getResources().getIdentifier(
                                        "hud_shortcut_menu", "id", mActivity.getPackageName());
                                if (menuId != 0) {
                                    View menu = mActivity.findViewById(menuId);
                                    if (menu != null) {
                                        menu.setTranslationX(target.getTranslationX());
                                        menu.setTranslationY(target.getTranslationY());
                                    }
                                }
                            }
                            return true;
                        // Up and cancel are consumed so they do not reach the overlay below. The
                        // position was already stored during the moves.
                        case android.view.MotionEvent.ACTION_UP:
                        case android.view.MotionEvent.ACTION_CANCEL:
                            return true;
                    }
                    // Other actions, such as additional pointers, are not consumed.
                    return false;
                }
            });
        }

        private void addHudEditorToolbar(FrameLayout root) {
            LinearLayout toolbar = new LinearLayout(mActivity);
            toolbar.setOrientation(LinearLayout.HORIZONTAL);
            toolbar.setGravity(Gravity.CENTER);
            toolbar.setPadding(dpToPx(8), dpToPx(6), dpToPx(8), dpToPx(6));

            GradientDrawable toolbarBg = new GradientDrawable();
            toolbarBg.setColor(Color.argb(235, 18, 10, 26));
            toolbarBg.setCornerRadius(dpToPx(14));
            toolbar.setBackground(toolbarBg);

            TextView handBtn = createHudEditorButton("Tangan: " + mEditorHandScale + "%");
            TextView handColorBtn = createHudEditorButton("Warna Tangan");
            TextView actionBtn = createHudEditorButton("Tombol: " + mEditorButtonScale + "%");
            TextView cancelBtn = createHudEditorButton("Batal");
            TextView resetBtn = createHudEditorButton("Reset");
            TextView saveBtn = createHudEditorButton("Simpan");
            TextView positionBtn = createHudEditorButton(sHudEditorBarTop ? "⇩ Bar ke bawah" : "⇧ Bar ke atas");

            toolbar.addView(handBtn);
            toolbar.addView(handColorBtn);
            toolbar.addView(actionBtn);
            toolbar.addView(positionBtn);
            toolbar.addView(cancelBtn);
            toolbar.addView(resetBtn);
            toolbar.addView(saveBtn);

            // Hand size cycle through fixed percent stops; an unknown value continues after 100.
            final int[] handStops = {70, 85, 100, 115, 130, 150};
            handBtn.setOnClickListener(v -> {
                // When the scale is not one of the stops, the search starts from index 2 (100).
                int idx = 2;
                for (int q = 0; q < handStops.length; q++) if (handStops[q] == mEditorHandScale) { idx = q; break; }
                // Wraps at the end. For example, 150 is index 5, (5 + 1) % 6 = 0, which gives 70.
                idx = (idx + 1) % handStops.length;
                mEditorHandScale = handStops[idx];
                applyHandButtonSettings();
                Toast.makeText(mActivity, "Ukuran tangan: " + mEditorHandScale + "%", Toast.LENGTH_SHORT).show();
                rebuildHudActionEditor();
            });

            // Hand color cycle (presets).
            final String[] handColors = {"#FFFFFF", "#00E5FF", "#22C55E", "#F59E0B", "#EF4444", "#A855F7", "#F97316"};
            final String[] handColorNames = {"Putih", "Cyan", "Hijau", "Emas", "Merah", "Ungu", "Oranye"};
            handColorBtn.setOnClickListener(v -> {
                int qi = 0;
                // The case-insensitive match also finds a saved lower-case hex string. An unknown
                // colour counts as index 0, so the next press picks the second preset.
                for (int q = 0; q < handColors.length; q++) if (handColors[q].equalsIgnoreCase(mEditorHandColor)) { qi = q; break; }
                qi = (qi + 1) % handColors.length;
                mEditorHandColor = handColors[qi];
                applyHandButtonSettings();
                Toast.makeText(mActivity, "Warna tangan: " + handColorNames[qi], Toast.LENGTH_SHORT).show();
                rebuildHudActionEditor();
            });

            final int[] actionStops = {70, 85, 100, 115, 130};
            actionBtn.setOnClickListener(v -> {
                int idx = 2;
                for (int q = 0; q < actionStops.length; q++) if (actionStops[q] == mEditorButtonScale) { idx = q; break; }
                idx = (idx + 1) % actionStops.length;
                mEditorButtonScale = actionStops[idx];
                applyActionButtonPositions();
                Toast.makeText(mActivity, "Ukuran tombol: " + mEditorButtonScale + "%", Toast.LENGTH_SHORT).show();
                rebuildHudActionEditor();
            });

            cancelBtn.setOnClickListener(v -> closeHudActionEditor(false));
            resetBtn.setOnClickListener(v -> {
                mEditorButtonScale = 100;
                mEditorHandScale = 100;
                mEditorHandColor = "#FFFFFF";
                for (String k : new String[]{"chat", "radial", "y", "h", "handsup", "veh_lock",
                        "hand_touch", "weapon_switch", "radio_mic", "point"}) {
                    // -1 marks "no custom position"; the rebuilt handle then derives its percent
                    // from the view's layout position.
                    mEditorPositions.put(k, new int[]{-1, -1});
                }
                // Snap the live HUD back to the XML defaults, then re-sync the handles on top.
                resetAllButtonPositionsToDefault();
                applyHandButtonSettings();
                Toast.makeText(mActivity, "Posisi tombol direset ke bawaan.", Toast.LENGTH_SHORT).show();
                // Must follow the reset above. New handles take their starting percent from the
                // views' current (default) position, because every key now holds -1.
                rebuildHudActionEditor();
            });
            saveBtn.setOnClickListener(v -> closeHudActionEditor(true));

            HorizontalScrollView scrollView = new HorizontalScrollView(mActivity);
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            scrollView.addView(toolbar, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));

            FrameLayout.LayoutParams tp = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    (sHudEditorBarTop ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL);
            tp.topMargin = dpToPx(8);
            tp.bottomMargin = dpToPx(16);
            tp.leftMargin = dpToPx(8);
            tp.rightMargin = dpToPx(8);
            root.addView(scrollView, tp);
            // Keeps the toolbar above the handles added before it.
            scrollView.bringToFront();

            // Position toggle handler
            positionBtn.setOnClickListener(v -> {
                // The field is static, so the bar side survives editor rebuilds. It is not written
                // to the preferences here.
                sHudEditorBarTop = !sHudEditorBarTop;
                // The same LayoutParams object is changed and set again so the layout pass picks
                // up the new gravity. The margins stay as set above.
                tp.gravity = (sHudEditorBarTop ? Gravity.TOP : Gravity.BOTTOM) | Gravity.CENTER_HORIZONTAL;
                scrollView.setLayoutParams(tp);
                positionBtn.setText(sHudEditorBarTop ? "⇩ Bar ke bawah" : "⇧ Bar ke atas");
            });
        }

        private TextView createHudEditorButton(String text) {
            TextView button = new TextView(mActivity);
            button.setText(text);
            button.setTextColor(Color.WHITE);
            // Unit 2 is TypedValue.COMPLEX_UNIT_SP.
            button.setTextSize(2, 12f);
            button.setGravity(Gravity.CENTER);
            button.setTypeface(Typeface.DEFAULT_BOLD);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dpToPx(92), dpToPx(38));
            params.setMargins(dpToPx(4), 0, dpToPx(4), 0);
            button.setLayoutParams(params);

            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.parseColor("#8B3DFF"));
            background.setCornerRadius(dpToPx(10));
            button.setBackground(background);
            return button;
        }

        /** Recreate the editor in place after a live layout change (hand size re-measures). */
        private void rebuildHudActionEditor() {
            if (mHudActionEditorOverlay == null) return;
            // The parent is captured before removal so the new overlay goes back into the same
            // container.
            ViewGroup parent = (ViewGroup) mHudActionEditorOverlay.getParent();
            if (parent != null) parent.removeView(mHudActionEditorOverlay);
            mHudActionEditorOverlay = null;
            FrameLayout re = new FrameLayout(mActivity);
            mHudActionEditorOverlay = re;
            re.setClickable(true);
            re.setFocusable(true);
            re.setBackgroundColor(Color.argb(125, 4, 3, 10));
            // Elevation keeps the editor drawn above the HUD siblings in the same parent.
            re.setElevation(dpToPx(160));
            parent.addView(re, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            re.bringToFront();
            // Wait a frame so the new editor measures, then add handles for the fresh root.
            re.post(() -> populateHudActionEditorOverlay(re));
        }

        /** Closes the drag editor. save=true commits current positions; false restores the snapshot. */
        public void closeHudActionEditor(boolean save) {
            // Does nothing when the editor is not open.
            if (mActivity == null || mHudActionEditorOverlay == null) return;
            // All preference and view work runs as one posted task on the main handler.
            mMainHandler.post(() -> {
                try {
                    if (save) {
                        SharedPreferences actionPrefs = mActivity.getSharedPreferences("action_button_layout", Context.MODE_PRIVATE);
                        SharedPreferences.Editor actionEditor = actionPrefs.edit();
                        for (Map.Entry<String, int[]> entry : mEditorPositions.entrySet()) {
                            // Negative entries mean "no custom position" and are not written, so
                            // any values already stored for that key stay in the preferences.
                            if (entry.getValue() != null && entry.getValue()[0] >= 0 && entry.getValue()[1] >= 0) {
                                actionEditor.putInt(entry.getKey() + "_x", entry.getValue()[0]);
                                actionEditor.putInt(entry.getKey() + "_y", entry.getValue()[1]);
                                Log.i("CefOverlayManager", "[EDITOR-SAVE] " + entry.getKey() + " -> (" + entry.getValue()[0] + "%, " + entry.getValue()[1] + "%)");
                            }
                        }
                        // Saved as the shared action-button size. Readers clamp it to 50–150.
                        actionEditor.putInt("size_percent", mEditorButtonScale);
                        // commit() writes synchronously and returns the success flag logged below.
                        boolean actionSaved = actionEditor.commit();
                        Log.i("CefOverlayManager", "[EDITOR-SAVE] ACTION_BUTTON_PREFS committed=" + actionSaved);

                        // The hand size/position/tint go into their own pref store,
                        // separate from the action-button layout.
                        int[] handPos = mEditorPositions.get("hand_touch");
                        // Unlike the action keys, the hand position is written even when it is -1
                        // or missing.
                        int handX = handPos != null ? handPos[0] : -1;
                        int handY = handPos != null ? handPos[1] : -1;
                        boolean handSaved = mActivity.getSharedPreferences("hud_render_settings", Context.MODE_PRIVATE).edit()
                                .putInt("hand_position_x", handX)
                                .putInt("hand_position_y", handY)
                                .putInt("hand_scale", mEditorHandScale)
                                .putString("hand_color", mEditorHandColor)
                                .commit();
                        Log.i("CefOverlayManager", "[EDITOR-SAVE] HUD_RENDER_PREFS committed=" + handSaved);
                        Toast.makeText(mActivity, "Posisi tombol berhasil disimpan.", Toast.LENGTH_SHORT).show();
                    } else {
                        mEditorButtonScale = mOriginalButtonScale;
                        mEditorHandScale = mOriginalHandScale;
                        mEditorHandColor = mOriginalHandColor;
                        // Only keys present in the snapshot are restored. A key added during this
                        // session keeps its edited array in memory.
                        for (Map.Entry<String, int[]> entry : mOriginalPositions.entrySet()) {
                            mEditorPositions.put(entry.getKey(), entry.getValue());
                        }
                        applyActionButtonPositions();
                        applyHandButtonSettings();
                        Toast.makeText(mActivity, "Perubahan dibatalkan.", Toast.LENGTH_SHORT).show();
                    }

                    // The touch UI is hidden again only if it was hidden before the editor opened.
                    if (!mWasHandTouchVisibleBeforeEditor) {
                        // Restore the hidden touch UI state from before the editor opened.
                        hideNativeActionTouchUi();
                    }

                    if (mHudActionEditorOverlay != null) {
                        ViewGroup vg = (ViewGroup) mHudActionEditorOverlay.getParent();
                        if (vg != null) vg.removeView(mHudActionEditorOverlay);
                        mHudActionEditorOverlay = null;
                    }

                    // Runs on both paths after the overlay is gone, so the live views follow what
                    // is stored in the preferences. On cancel this is the second pass.
                    applyActionButtonPositions();
                    showOverlay("toggle", true);
                } catch (Throwable t) {
                    Log.e("CefOverlayManager", "[EDITOR] Error closing HUD action editor", t);
                }
            });
        }

        /** Places an action view from relative percent coordinates inside the HUD controls container. */
        private void setActionViewPosition(View view, int percentX, int percentY, float scale) {
            if (view == null || mActivity == null) return;
            int containerId = mActivity.getResources().getIdentifier(
                    "hud_native_controls_container", "id", mActivity.getPackageName());
            View container = containerId != 0 ? mActivity.findViewById(containerId) : null;
            // Falls back to the window's decor view when the container id is missing or not found.
            if (container == null) container = mActivity.getWindow().getDecorView();

            float w = container.getWidth();
            float h = container.getHeight();
            // Reposts itself until both the container and the view have a size. There is no limit
            // on the number of retries.
            if (w <= 0 || h <= 0 || !view.isLaidOut() || view.getWidth() <= 0) {
                container.post(() -> setActionViewPosition(view, percentX, percentY, scale));
                return;
            }

            // Scale first, then move by the scaled footprint. Missing positions still
            // reset back to the native XML layout.
            view.setScaleX(scale);
            view.setScaleY(scale);

            // Scale stays applied, but a negative percent clears the translation back to the XML
            // position.
            if (percentX < 0 || percentY < 0) {
                view.setTranslationX(0f);
                view.setTranslationY(0f);
                return;
            }

            // Footprint of the view after scaling; the percent is mapped into the space left over
            // once that footprint fits. For example, a 1000 px container, a 200 px view at scale
            // 1.5 (300 px) and 50% give left = 700 * 0.5 = 350.
            float width = Math.max(1f, view.getWidth()) * scale;
            float height = Math.max(1f, view.getHeight()) * scale;
            float left = Math.max(0f, w - width) * clampInt(percentX, 0, 100) / 100f;
            float top = Math.max(0f, h - height) * clampInt(percentY, 0, 100) / 100f;
            // Scale pivots at view center; keep the scaled bounds whole on-screen.
            float deltaX = (view.getWidth() - width) / 2f;
            float deltaY = (view.getHeight() - height) / 2f;
            view.setTranslationX(left - view.getLeft() - deltaX);
            view.setTranslationY(top - view.getTop() - deltaY);
        }

        public void applyActionButtonPositions() {
            if (mActivity == null) return;
            mMainHandler.post(() -> {
                try {
                    SharedPreferences prefs = mActivity.getSharedPreferences("action_button_layout", Context.MODE_PRIVATE);
                    // Stored values are clamped: size 50–150% (default 100), opacity 20–100%
                    // (default 92).
                    float scale = clampInt(prefs.getInt("size_percent", 100), 50, 150) / 100f;
                    float alpha = clampInt(prefs.getInt("opacity_percent", 92), 20, 100) / 100f;

                    applySingleButtonPosition("chat", "open_chat_button", prefs, scale, alpha);
                    applySingleButtonPosition("radial", "btn_shortcuts_main", prefs, scale, alpha);
                    applySingleButtonPosition("y", "hud_y", prefs, scale, alpha);
                    applySingleButtonPosition("h", "hud_f", prefs, scale, alpha);
                    applySingleButtonPosition("handsup", "hud_handsup", prefs, scale, alpha);
                    applySingleButtonPosition("veh_lock", "vehicle_lock_butt", prefs, scale, alpha);
                    applySingleButtonPosition("weapon_switch", "hud_weapon_switch", prefs, scale, alpha);
                    applySingleButtonPosition("radio_mic", "hud_radio_mic", prefs, scale, alpha);
                    applySingleButtonPosition("point", "hud_point", prefs, scale, alpha);

                    // The radiating shortcut wedges are children of hud_shortcut_menu,
                    // not siblings of the menu button. Keep the menu on its main button.
                    int mainId = mActivity.getResources().getIdentifier("btn_shortcuts_main", "id", mActivity.getPackageName());
                    int menuId = mActivity.getResources().getIdentifier("hud_shortcut_menu", "id", mActivity.getPackageName());
                    if (mainId != 0 && menuId != 0) {
                        View main = mActivity.findViewById(mainId);
                        View menu = mActivity.findViewById(menuId);
                        if (main != null && menu != null) {
                            menu.setTranslationX(main.getTranslationX());
                            menu.setTranslationY(main.getTranslationY());
                        }
                    }

                    // The hand view is not in the list above; its size, position and colour are
                    // applied here.
                    applyHandButtonSettings();
                } catch (Throwable t) {
                    Log.w("CefOverlayManager", "[CONTROLS] Error applying action button positions", t);
                }
            });
        }

        private void applySingleButtonPosition(String key, String xmlIdName, SharedPreferences prefs, float scale, float alpha) {
            int id = mActivity.getResources().getIdentifier(xmlIdName, "id", mActivity.getPackageName());
            if (id == 0) return;
            View view = mActivity.findViewById(id);
            if (view == null) return;

            // Alpha is applied before the GONE check, so hidden buttons still take the opacity.
            view.setAlpha(alpha);
            // Hidden buttons keep their current scale and position.
            if (view.getVisibility() == View.GONE) return;
            // Both keys must exist. A stored negative value falls through to the baseline below.
            if (prefs.contains(key + "_x") && prefs.contains(key + "_y")) {
                int percentX = prefs.getInt(key + "_x", -1);
                int percentY = prefs.getInt(key + "_y", -1);
                if (percentX >= 0 && percentY >= 0) {
                    setActionViewPosition(view, percentX, percentY, scale);
                    return;
                }
            }

            // No saved position: restore the XML baseline instead of inheriting a
            // stale view translation after reset/cancel.
            view.setScaleX(scale);
            view.setScaleY(scale);
            view.setTranslationX(0f);
            view.setTranslationY(0f);
        }

        /** Puts every action button back to its XML layout at full scale. */
    private void resetAllButtonPositionsToDefault() {
        if (mActivity == null) return;
        String[] ids = {"open_chat_button", "btn_shortcuts_main", "hud_y", "hud_f",
                "hud_handsup", "vehicle_lock_butt", "hud_weapon_switch", "hud_radio_mic", "hud_point"};
        for (String name : ids) {
            int id = mActivity.getResources().getIdentifier(name, "id", mActivity.getPackageName());
            if (id == 0) continue;
            View v = mActivity.findViewById(id);
            if (v == null) continue;
            // Reset uses scale 1, not size_percent. The stored size returns on the next
            // applyActionButtonPositions.
            v.setScaleX(1f);
            v.setScaleY(1f);
            v.setTranslationX(0f);
            v.setTranslationY(0f);
        }
    }
}
