/*
 * The keybinds menu: a panel over the game screen that lists the app's keyboard actions
 * (VsKeys.LABELS) with their keys. Tapping an action arms a capture, and the next key pressed
 * becomes its key; a long press restores its default. Bindings are kept and saved by VsKeys. The
 * panel is a view in the activity's own window, so keys still pass through the activity's
 * dispatchKeyEvent to VsKeys.onKey, which hands the captured key back here.
 */
package com.wellalin.online.gui.keybinds;

import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wellalin.online.gui.manager.VsKeys;

/** Used from the main thread only; the entry points that may come from other threads post there. */
public final class KeybindsMenu {
    private KeybindsMenu() {}

    private static final String TAG = "KeybindsMenu";

    /** The panel's root; non-null while the menu shows. */
    private static FrameLayout sRoot;
    private static Activity sActivity;
    private static LinearLayout sRows;
    private static TextView sSwitch;
    /** The action waiting for its new key, or -1. */
    private static int sWaiting = -1;

    /** The game screen is up: the app keys load and start listening. */
    public static void install(Activity activity) {
        VsKeys.install(activity);
    }

    /** The /keybinds command. */
    public static void open(Activity activity) {
        openApp(activity);
    }

    /** The help key: the list of app keys. */
    public static void openApp(Activity activity) {
        if (activity != null) activity.runOnUiThread(() -> show(activity));
    }

    public static boolean isShowing() {
        return sRoot != null;
    }

    /** Esc or the help key while the menu shows (a capture takes Esc itself). */
    public static void escapeKey() {
        close();
    }

    /**
     * The game's own control of a GTA action lives in the engine, and this menu keeps none, so
     * every action reads as unmapped and VsKeys sends its default key.
     */
    public static int gtaKeyOf(int gtaAction) {
        return -1;
    }

    private static void show(Activity activity) {
        if (sRoot != null) {
            if (sActivity == activity) return;
            close();
        }
        sActivity = activity;
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(0xB0000000);
        // Touches outside the panel stay here and do not reach the game below.
        root.setClickable(true);
        root.setElevation(dp(24));
        // With the focus here, Back from a touch screen closes the menu instead of the game.
        root.setFocusableInTouchMode(true);
        root.setOnKeyListener((v, code, event) -> {
            if (code != KeyEvent.KEYCODE_BACK) return false;
            if (event.getAction() == KeyEvent.ACTION_UP) close();
            return true;
        });

        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFF181818);
        bg.setCornerRadius(dp(10));
        panel.setBackground(bg);
        panel.setPadding(dp(14), dp(10), dp(14), dp(10));
        panel.setClickable(true);

        TextView title = text(activity, "Tombol keyboard", 16, 0xFFFFFFFF);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        panel.addView(title);
        sSwitch = text(activity, "", 13, 0xFFFFFFFF);
        sSwitch.setPadding(0, dp(8), 0, dp(8));
        sSwitch.setOnClickListener(v -> {
            VsKeys.setEnabled(!VsKeys.enabled());
            refresh();
        });
        panel.addView(sSwitch);

        ScrollView scroll = new ScrollView(activity);
        sRows = new LinearLayout(activity);
        sRows.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < VsKeys.count(); i++) {
            final int action = i;
            LinearLayout row = new LinearLayout(activity);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, dp(6), 0, dp(6));
            row.addView(text(activity, VsKeys.LABELS[i], 13, 0xFFFFFFFF),
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(text(activity, "", 13, 0xFFFFFFFF));
            row.setOnClickListener(v -> capture(action));
            row.setOnLongClickListener(v -> {
                VsKeys.reset(action);
                refresh();
                return true;
            });
            sRows.addView(row);
        }
        scroll.addView(sRows);
        panel.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.END);
        TextView reset = text(activity, "Reset semua", 14, 0xFFFFD60A);
        reset.setPadding(dp(12), dp(10), dp(12), 0);
        reset.setOnClickListener(v -> {
            VsKeys.resetAll();
            refresh();
        });
        TextView close = text(activity, "Tutup", 14, 0xFF32D74B);
        close.setPadding(dp(12), dp(10), 0, 0);
        close.setOnClickListener(v -> close());
        bar.addView(reset);
        bar.addView(close);
        panel.addView(bar);

        root.addView(panel, new FrameLayout.LayoutParams(dp(420), ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
        ((ViewGroup) activity.getWindow().getDecorView()).addView(root,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        sRoot = root;
        sWaiting = -1;
        refresh();
        root.requestFocus();
        Log.i(TAG, "open");
    }

    private static void close() {
        FrameLayout root = sRoot;
        sRoot = null;
        sRows = null;
        sSwitch = null;
        sWaiting = -1;
        VsKeys.capture(null);
        if (root != null && root.getParent() instanceof ViewGroup) {
            ((ViewGroup) root.getParent()).removeView(root);
            Log.i(TAG, "closed");
        }
    }

    /** The next key pressed goes to the action; Esc (-1) cancels. */
    private static void capture(int action) {
        sWaiting = action;
        refresh();
        VsKeys.capture(key -> {
            if (sRoot == null) return;
            if (key > 0 && VsKeys.bindable(key)) {
                // A key belongs to one action: the action that had it keeps its other key.
                int owner = VsKeys.actionOfKey(key);
                if (owner >= 0 && owner != action) {
                    int rest = 0;
                    for (int k : VsKeys.keys(owner)) if (k != key) rest = k;
                    VsKeys.setKey(owner, rest);
                }
                VsKeys.setKey(action, key);
                Log.i(TAG, VsKeys.IDS[action] + " -> " + VsKeys.keyName(key));
            }
            sWaiting = -1;
            refresh();
        });
    }

    private static void refresh() {
        if (sRows == null) return;
        sSwitch.setText("Tombol keyboard aplikasi: " + (VsKeys.enabled() ? "AKTIF" : "MATI") + " (ketuk untuk ganti)");
        for (int i = 0; i < sRows.getChildCount(); i++) {
            TextView keys = (TextView) ((LinearLayout) sRows.getChildAt(i)).getChildAt(1);
            boolean waiting = i == sWaiting;
            keys.setText(waiting ? "Tekan tombol... (Esc batal)" : VsKeys.keysText(i));
            // Waiting yellow, changed green, default grey.
            keys.setTextColor(waiting ? 0xFFFFD60A : VsKeys.isDefault(i) ? 0xFFB0B0B0 : 0xFF32D74B);
        }
    }

    private static TextView text(Activity activity, String value, int sp, int color) {
        TextView view = new TextView(activity);
        view.setText(value);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        return view;
    }

    private static int dp(float v) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v,
                sActivity.getResources().getDisplayMetrics()));
    }
}
