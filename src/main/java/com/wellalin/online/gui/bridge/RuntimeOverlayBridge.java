package com.wellalin.online.gui.bridge;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.wellalin.online.core.ClientOptions;
import com.wellalin.online.gui.keybinds.KeybindsMenu;
import com.wellalin.online.gui.manager.CefOverlayManager;
import com.wellalin.online.gui.manager.PhoneMusicController;
import com.wellalin.online.gui.manager.VsMusicSource;
import com.wellalin.online.gui.view.TouchThroughWebView;
import com.wellalin.online.launcher.vice.ViceLobbyActivity;

import java.lang.reflect.Method;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Native bridge exposed to the CEF overlay WebViews.
 */
public class RuntimeOverlayBridge {
    private static final String TAG = "RuntimeOverlayBridge";
    private final Activity mActivity;
    private final PhoneMusicController mMusic;

    /**
     * Longest command text that is passed on to the game.
     */
    public static final int MAX_COMMAND_LENGTH = 512;

    // Raw command text is cut to this length before the command length cut.
    private static final int COMMAND_BUFFER_LIMIT = 4096;

    private static volatile Method sCachedCommandMethod = null;

    private static volatile android.app.Activity sActivity = null;

    private static volatile boolean sBtEnabled = false;

    private ImageView mViewfinder;
    private static final int PHONE_PREFERENCES_MAX_LENGTH = 65536;

    private float mPhoneCameraZoom = 1.0f;

    private float[] mPhoneCameraCaptureRect = null;

    private boolean mPhoneLandscape = false;

    private boolean mPhoneCameraModeActive = false;

    private static final String CHAT_SETTINGS_PREFS = "vice_side_chat_settings";
    private static final String CHAT_SETTINGS_KEY = "settings_json";

    private static final String HUD_LAYOUT_PREFS = "vice_side_hud_layout";
    private static final String HUD_LAYOUT_KEY = "storage_json";
    private static final String HUD_LAYOUT_KEY_FALLBACK = "hud_layout";
    private static final String HUD_PREFS_FALLBACK = "xyron_hud_render_settings";
    private static final String HUD_RENDER_PREFS = "hud_render_settings";
    private static final String UIKIT_PREFS = "viceside_uikit_prefs";
    private static final String ACTION_BUTTON_PREFS = "action_button_layout";
    private static final String PHONE_PREFERENCES_PREFS = "vice_side_phone_preferences";
    private static final int HUD_LAYOUT_MAX_LENGTH = 262144;
    private final android.os.Handler mMainHandler;
    private final android.graphics.Bitmap[] mVfFrames = new android.graphics.Bitmap[2];
    private final Runnable mVfTick = this::viewfinderTick;
    private int mVfNext = 0;
    private boolean mVfRunning = false;
    private boolean mVfCopying = false;

    public RuntimeOverlayBridge(android.app.Activity activity) {
        this.mActivity = activity;
        this.mMusic = new PhoneMusicController(activity);
        sActivity = activity;
        this.mMainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
        BannerLoader.start(activity);
    }

    public static void setActivity(android.app.Activity activity) {
        sActivity = activity;
    }

    // The activity, for the *Task runnables of this package.
    static android.app.Activity access$000() {
        return sActivity;
    }

    private android.app.Activity getActivity() {
        return mActivity != null ? mActivity : sActivity;
    }

    /**
     * Runs an action on the Activity's UI thread, or on the main looper when no
     * Activity is available.
     */
    private void runOnUi(final Runnable r) {
        android.app.Activity a = getActivity();
        if (a != null) {
            a.runOnUiThread(r);
        } else {
            mMainHandler.post(r);
        }
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static float clampFloat(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    @JavascriptInterface
    public void runCommand(String cmd) {
        dispatchCommand(cmd);
    }

    @JavascriptInterface
    public void sendClientCommand(String cmd) {
        dispatchCommand(cmd);
    }

    public static void dispatchCommand(String raw) {
        if (raw == null) {
            return;
        }
        // Strip NUL and line-break characters and cap the length before the
        // command reaches the game.
        String safe = raw.replace("\u0000", "").replace("\r", "").replace("\n", "").trim();
        if (safe.isEmpty()) return;
        if (raw.length() > COMMAND_BUFFER_LIMIT || safe.length() > COMMAND_BUFFER_LIMIT) {
            safe = safe.substring(0, Math.min(safe.length(), COMMAND_BUFFER_LIMIT));
        }
        String cmd = (safe.length() > MAX_COMMAND_LENGTH ? safe.substring(0, MAX_COMMAND_LENGTH) : safe).trim();
        if (cmd.isEmpty()) return;

        // /teclas is swallowed and never dispatched.
        String lower = cmd.toLowerCase(java.util.Locale.US);
        if ("/teclas".equals(lower) || lower.startsWith("/teclas ")) {
            return;
        }
        // /bb* commands are handled locally by the banner loader.
        if (lower.startsWith("/bb") && BannerLoader.handleLocalCommand(cmd)) {
            return;
        }
        android.app.Activity a = sActivity;
        if (a == null) {
            try {
                Class<?> sampCls = Class.forName("com.wellalin.online.core.Samp");
                a = (android.app.Activity) sampCls.getField("activity").get(null);
            } catch (Throwable ignored) {}
        }
        if (a == null) {
            android.util.Log.w(TAG, "[Bridge] Cannot dispatch command without active activity: " + cmd);
            return;
        }
        final android.app.Activity activity = a;
        // /char32 is handled locally through flag files and never forwarded.
        if (lower.equals("/char32 on") || lower.equals("/char32 off") || lower.equals("/char32")) {
            boolean is64 = android.os.Process.is64Bit();
            java.io.File dir = activity.getExternalFilesDir(null);
            java.io.File disableFlag = dir == null ? null : new java.io.File(dir, "char32_off");
            java.io.File crashCounter = dir == null ? null : new java.io.File(dir, "char32_crash");
            String response;
            try {
                if (is64) {
                    response = "HP ini 64-bit: sistem karakter sudah aktif.";
                } else if (disableFlag == null) {
                    response = "Penyimpanan game tidak tersedia.";
                } else if (lower.equals("/char32 on")) {
                    boolean ok = !disableFlag.exists() || disableFlag.delete();
                    // also reset the crash counter
                    if (ok && crashCounter.exists()) ok = crashCounter.delete();
                    response = ok ? "Karakter 32-bit AKTIF. Tutup lalu buka lagi game-nya."
                                  : "Gagal mengaktifkan.";
                } else if (lower.equals("/char32 off")) {
                    boolean ok = disableFlag.exists() || disableFlag.createNewFile();
                    response = ok ? "Karakter 32-bit NONAKTIF. Tutup lalu buka lagi game-nya."
                                  : "Gagal menonaktifkan.";
                } else {
                    if (disableFlag.exists()) {
                        response = "Karakter 32-bit: NONAKTIF (dimatikan dengan /char32 off). Ketik /char32 on untuk menyalakan.";
                    } else if (crashCounter.length() >= 2) {
                        response = "Karakter 32-bit: NONAKTIF otomatis (game tertutup "
                            + crashCounter.length() + "x saat aktif). Ketik /char32 on untuk mencoba lagi.";
                    } else {
                        response = "Karakter 32-bit: AKTIF (/char32 off untuk mematikan)";
                    }
                }
            } catch (Throwable e) {
                response = "Gagal: " + e.getMessage();
            }
            android.util.Log.i(TAG, "[CHAR32] " + lower + " -> " + response);
            final String finalResponse = response;
            activity.runOnUiThread(() -> android.widget.Toast.makeText(
                activity, finalResponse, android.widget.Toast.LENGTH_LONG).show());
            return;
        }
        // /keybinds opens the native key-bind menu.
        if (lower.equals("/keybinds") || lower.startsWith("/keybinds ")) {
            KeybindsMenu.open(activity);
            return;
        }
        activity.runOnUiThread(() -> {
            if (lower.equals("/testgarage") || lower.equals("/garasitest")) {
                try {
                    CefOverlayManager manager = CefOverlayManager.getInstance();
                    if (manager != null) {
                        manager.showOverlay("garage", true);
                        manager.evaluateSafeJs("garage", "ViceSideGarageSync", null,
                            "{\"location\":\"Garasi Kota Los Santos\",\"vehicles\":["
                                + "{\"slot\":0,\"name\":\"Sultan\",\"plate\":\"VS 777\",\"health\":1000,"
                                + "\"fuel\":90,\"mileage\":\"12 M\",\"location\":\"Garasi Kota Los Santos\","
                                + "\"isSpawned\":false,\"isParked\":true,\"isImpounded\":false},"
                                + "{\"slot\":1,\"name\":\"Infernus\",\"plate\":\"VS 999\",\"health\":980,"
                                + "\"fuel\":85,\"mileage\":\"5 M\",\"location\":\"Garasi Kota Los Santos\","
                                + "\"isSpawned\":true,\"isParked\":false,\"isImpounded\":false}]}");
                    }
                } catch (Throwable ignored) {}
                return;
            }


            if (lower.equals("/vsrtest") || lower.startsWith("/vsrtest ")) {
                CefOverlayManager manager = CefOverlayManager.getInstance();
                if (manager != null) {
                    String mode = lower.length() > 9 ? lower.substring(9).trim() : "create";
                    manager.openCharacterTest(mode);
                }
                return;
            }


            if (lower.equals("/settings") || lower.equals("/setting")) {
                CefOverlayManager manager = CefOverlayManager.getInstance();
                if (manager != null) manager.openPauseMenu();
                return;
            }


            if (lower.equals("/scoreboard") || lower.equals("/players")) {
                CefOverlayManager manager = CefOverlayManager.getInstance();
                if (manager != null) manager.openScoreboard();
                return;
            }


            if (lower.equals("/q") || lower.equals("/quit") || lower.equals("/exit")) {
                try {
                    activity.getClass().getMethod("exitGame").invoke(activity);
                } catch (Throwable ex) {
                    activity.finish();
                }
                return;
            }


            if (lower.equals("/uikitclose")) {
                CefOverlayManager manager = CefOverlayManager.getInstance();
                if (manager != null) manager.hideOverlay("uikit");
                return;
            }

            if (lower.equals("/chatsettings") || lower.equals("/chatui")) {
                try {
                    CefOverlayManager manager = CefOverlayManager.getInstance();
                    if (manager != null) manager.openChatSettingsOverlay();
                } catch (Throwable ignored) {}
                return;
            }

            if (lower.equals("/hudsettings") || lower.equals("/hud")) {
                try {
                    CefOverlayManager manager = CefOverlayManager.getInstance();
                    if (manager != null) manager.openCefHudSettings();
                } catch (Throwable ignored) {}
                return;
            }

            if (lower.equals("/uikit") || lower.equals("/uikitopen")) {
                try {
                    CefOverlayManager manager = CefOverlayManager.getInstance();
                    if (manager != null) {
                        manager.showOverlay("uikit", true);
                        manager.evaluateSafeJs("uikit", "ViceSideUiKitSync", "ViceSideUIKitSync", "{\"action\":\"openPanel\"}");
                    }
                } catch (Throwable ignored) {}
                return;
            }

            // Recovery commands close every overlay locally and are still forwarded.
            if (lower.startsWith("/radialrecovery")
                || lower.equals("/recovery")
                || lower.equals("/fixanim")
                || lower.equals("/fixworld")
                || lower.equals("/fixpos")
                || lower.equals("/stuck")) {
                try {
                    CefOverlayManager manager = CefOverlayManager.getInstance();
                    if (manager != null) manager.hideAllOverlays();
                    Toast.makeText(activity, "World, Interior & Controls Recovered!", Toast.LENGTH_SHORT).show();
                } catch (Throwable ignored) {}
            }

            String logCmd = cmd.indexOf(' ') > 0 ? cmd.substring(0, cmd.indexOf(' ')) : cmd;
            android.util.Log.i(TAG, "[CMD] " + logCmd);

            if (sCachedCommandMethod != null) {
                try {
                    if (sCachedCommandMethod.getParameterTypes()[0] == String.class) {
                        sCachedCommandMethod.invoke(activity, cmd);
                    } else {
                        byte[] data = cmd.getBytes(java.nio.charset.StandardCharsets.UTF_8);
                        sCachedCommandMethod.invoke(activity, new Object[]{data});
                    }
                    return;
                } catch (UnsatisfiedLinkError ule) {
                    android.util.Log.w(TAG, "[Bridge] UnsatisfiedLinkError on cached command dispatch: " + ule.getMessage());
                    return;
                } catch (Throwable t) {
                    sCachedCommandMethod = null;
                }
            }

            // Walk the activity hierarchy for sendCommand(String), sendCommandV(byte[])
            // or sendCommand(byte[]) and cache the first one found.
            java.lang.Class<?> cls = activity.getClass();
            while (cls != null) {
                boolean invoked = false;

                try {
                    java.lang.reflect.Method m = cls.getDeclaredMethod("sendCommand", String.class);
                    m.setAccessible(true);
                    m.invoke(activity, cmd);
                    invoked = true;
                    sCachedCommandMethod = m;
                } catch (java.lang.NoSuchMethodException e) {
                    try {
                        java.lang.reflect.Method m = cls.getDeclaredMethod("sendCommandV", byte[].class);
                        m.setAccessible(true);
                        byte[] data = cmd.getBytes(java.nio.charset.StandardCharsets.UTF_8);
                        m.invoke(activity, new Object[]{data});
                        invoked = true;
                        sCachedCommandMethod = m;
                    } catch (java.lang.NoSuchMethodException e2) {
                        try {
                            java.lang.reflect.Method m = cls.getDeclaredMethod("sendCommand", byte[].class);
                            m.setAccessible(true);
                            byte[] data = cmd.getBytes(java.nio.charset.StandardCharsets.UTF_8);
                            m.invoke(activity, new Object[]{data});
                            invoked = true;
                            sCachedCommandMethod = m;
                        } catch (java.lang.NoSuchMethodException e3) {
                            cls = cls.getSuperclass();
                        } catch (UnsatisfiedLinkError ule) {
                            android.util.Log.w(TAG, "[Bridge] UnsatisfiedLinkError on sendCommand(byte[]): " + ule.getMessage());
                            return;
                        } catch (Throwable t) {
                            android.util.Log.w(TAG, "[Bridge] Error invoking sendCommand(byte[]): " + t.getMessage());
                            return;
                        }
                    } catch (UnsatisfiedLinkError ule) {
                        android.util.Log.w(TAG, "[Bridge] UnsatisfiedLinkError on sendCommandV: " + ule.getMessage());
                        return;
                    } catch (Throwable t) {
                        android.util.Log.w(TAG, "[Bridge] Error invoking sendCommandV: " + t.getMessage());
                        return;
                    }
                } catch (UnsatisfiedLinkError ule) {
                    android.util.Log.w(TAG, "[Bridge] UnsatisfiedLinkError on sendCommand: " + ule.getMessage());
                    return;
                } catch (Throwable t) {
                    android.util.Log.w(TAG, "[Bridge] Error invoking sendCommand: " + t.getMessage());
                    return;
                }

                if (invoked) return;
            }
            android.util.Log.w(TAG, "[Bridge] sendCommand/sendCommandV method not found on activity hierarchy");
        });
    }

    @JavascriptInterface
    public void saveHudLayout(String layoutJson) {
        if (layoutJson == null || layoutJson.length() > HUD_LAYOUT_MAX_LENGTH) return;
        try {
            // Commit synchronously and mirror the layout into the fallback prefs.
            android.app.Activity activity = getActivity();
            if (activity != null) {
                activity.getSharedPreferences(HUD_LAYOUT_PREFS, android.content.Context.MODE_PRIVATE)
                    .edit().putString(HUD_LAYOUT_KEY, layoutJson).commit();
                activity.getSharedPreferences(HUD_PREFS_FALLBACK, android.content.Context.MODE_PRIVATE)
                    .edit().putString(HUD_LAYOUT_KEY_FALLBACK, layoutJson).apply();
                android.util.Log.i(TAG, "[CEF][HUD] HUD layout saved synchronously (" + layoutJson.length() + " bytes)");
            }
        } catch (Throwable t) {
            android.util.Log.e(TAG, "[CEF][HUD] Error saving HUD layout", t);
        }
    }

    // getHudLayout — returns the stored layout JSON, falling back to the mirror copy.
    @JavascriptInterface
    public String getHudLayout() {
        try {
            android.app.Activity activity = getActivity();
            if (activity != null) {
                String stored = activity.getSharedPreferences(HUD_LAYOUT_PREFS, android.content.Context.MODE_PRIVATE)
                    .getString(HUD_LAYOUT_KEY, "");
                if (stored != null && !stored.isEmpty()) return stored;
                return activity.getSharedPreferences(HUD_PREFS_FALLBACK, android.content.Context.MODE_PRIVATE)
                    .getString(HUD_LAYOUT_KEY_FALLBACK, "");
            }
        } catch (Throwable t) {
            android.util.Log.e(TAG, "[CEF][HUD] Error getting HUD layout", t);
        }
        return "";
    }

    private String phonePreferencesKey(String key) {
        String safe = key == null ? "" : key.replaceAll("[^A-Za-z0-9_.-]", "_");
        if (safe.length() > 80) {
            safe = safe.substring(0, 80);
        }
        return safe.isEmpty() ? "default" : safe;
    }

    @JavascriptInterface
    public boolean savePhonePreferences(String key, String settingsJson) {
        if (key == null || key.isEmpty() || settingsJson == null || settingsJson.length() > PHONE_PREFERENCES_MAX_LENGTH) {
            return false;
        }
        try {
            android.app.Activity activity = getActivity();
            if (activity == null) return false;
            new JSONObject(settingsJson);
            return activity.getSharedPreferences(PHONE_PREFERENCES_PREFS, android.content.Context.MODE_PRIVATE)
                .edit().putString(phonePreferencesKey(key), settingsJson).commit();
        } catch (Throwable t) {
            android.util.Log.e(TAG, "[CEF][PHONE] Error saving phone preferences", t);
            return false;
        }
    }

    @JavascriptInterface
    public String getPhonePreferences(String key) {
        try {
            android.app.Activity activity = getActivity();
            if (activity == null) return "";
            return activity.getSharedPreferences(PHONE_PREFERENCES_PREFS, android.content.Context.MODE_PRIVATE)
                .getString(phonePreferencesKey(key), "");
        } catch (Throwable t) {
            android.util.Log.e(TAG, "[CEF][PHONE] Error getting phone preferences", t);
            return "";
        }
    }

    // closePhone — dismiss the phone overlay.
    @JavascriptInterface
    public void closePhone() {
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager != null) manager.hideOverlay("phone");
            // Tell the server the phone was closed.
            dispatchCommand("/closephone");
        });
    }

    // openPhone — show the phone overlay.
    @JavascriptInterface
    public void openPhone() {
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager != null) {
                manager.showPhoneOverlay();
            }
            // Tell the server the phone was opened.
            dispatchCommand("/phone");
        });
    }

    /**
     * Hold-to-peek for the phone: while peeking the overlay stops taking
     * touches so they fall through to the game.
     */
    @JavascriptInterface
    public void phonePeek(boolean peeking) {
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager == null) return;
            TouchThroughWebView wv = manager.getTouchThroughWebView("phone");
            if (wv != null) wv.setInteractive(!peeking);
        });
    }

    /**
     * Focus the phone webview and show the soft keyboard.
     */
    @JavascriptInterface
    public void requestPhoneKeyboard() {
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager == null) return;
            TouchThroughWebView wv = manager.getTouchThroughWebView("phone");
            if (wv == null) return;
            wv.requestFocus();
            android.view.inputmethod.InputMethodManager imm =
                (android.view.inputmethod.InputMethodManager)
                    getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(wv, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    // Shift the phone cell up/down on screen. delta>0 moves down, otherwise up.
    @JavascriptInterface
    public void shiftPhonePositionY(final int delta) {
        runOnUi(() -> {
            com.wellalin.online.gui.manager.CefOverlayManager manager =
                com.wellalin.online.gui.manager.CefOverlayManager.getInstance();
            if (manager == null) return;
            android.view.View cell = getActivity().findViewById(
                getActivity().getResources().getIdentifier(
                    "framewebcell", "id", getActivity().getPackageName()));
            if (cell == null) return;
            float step = delta > 0 ? 45f : -45f;
            cell.setTranslationY(cell.getTranslationY() + step);
        });
    }

    // Put the phone on the left or right edge (persisted).
    @JavascriptInterface
    public void setPhoneSide(final String side) {
        runOnUi(() -> {
            boolean left = "left".equalsIgnoreCase(side) || "kiri".equalsIgnoreCase(side);
            getActivity().getSharedPreferences(HUD_RENDER_PREFS, android.content.Context.MODE_PRIVATE).edit().putInt("phone_position_x", left ? 6 : 94).apply();
            phoneLayoutChanged();
        });
    }

    @JavascriptInterface
    public void togglePhoneSide() {
        runOnUi(() -> {
            android.content.SharedPreferences prefs = getActivity().getSharedPreferences(HUD_RENDER_PREFS, android.content.Context.MODE_PRIVATE);
            int x = prefs.getInt("phone_position_x", 94);
            prefs.edit().putInt("phone_position_x", x > 50 ? 6 : 94).apply();
            phoneLayoutChanged();
        });
    }

    @JavascriptInterface
    public void setPhonePositionX(int x) {
        getActivity().getSharedPreferences(HUD_RENDER_PREFS, android.content.Context.MODE_PRIVATE).edit().putInt("phone_position_x", clamp(x, 0, 100)).apply();
        phoneLayoutChanged();
    }

    @JavascriptInterface
    public void setPhonePositionY(int y) {
        getActivity().getSharedPreferences(HUD_RENDER_PREFS, android.content.Context.MODE_PRIVATE).edit().putInt("phone_position_y", clamp(y, 0, 100)).apply();
        phoneLayoutChanged();
    }

    private static void phoneLayoutChanged() {
        CefOverlayManager manager = CefOverlayManager.getInstance();
        if (manager != null) {
            manager.applyPhoneLayout();
        }
    }

    @JavascriptInterface
    public String getPhoneLayoutSettings() {
        JSONObject obj = new JSONObject();
        try {
            SharedPreferences prefs = getActivity().getSharedPreferences(HUD_RENDER_PREFS, android.content.Context.MODE_PRIVATE);
            obj.put("x", prefs.getInt("phone_position_x", 94));
            obj.put("y", prefs.getInt("phone_position_y", 50));
            obj.put("size", prefs.getInt("phone_size", 100));
        } catch (JSONException ignored) {}
        return obj.toString();
    }

    @JavascriptInterface
    public void savePhoneLayoutSettings(int x, int y, int size) {
        getActivity().getSharedPreferences(HUD_RENDER_PREFS, android.content.Context.MODE_PRIVATE).edit()
            .putInt("phone_position_x", clamp(x, 0, 100))
            .putInt("phone_position_y", clamp(y, 0, 100))
            .putInt("phone_size", clamp(size, 60, 130))
            .apply();
        phoneLayoutChanged();
    }

    // closeRadial — dismiss the radial overlay.
    @JavascriptInterface
    public void closeRadial() {
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager != null) manager.hideOverlay("radial");
            // Tell the server the radial overlay was closed.
            dispatchCommand("/pcoverlayclosed radial");
        });
    }

    // openRadial — show the radial overlay.
    @JavascriptInterface
    public void openRadial() {
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager != null) manager.showRadialOverlay();
            dispatchCommand("/c");
        });
    }

    /**
     * Notifies the UI that the game embed tab was opened.
     */
    @JavascriptInterface
    public void embedTabOpened() {
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager != null) manager.notifyUi("gameEmbedOpened");
        });
    }

    // Runs a radial-wheel control-action id (1..16): hide the wheel, then hand the
    // id to the shared action-button dispatcher.
    @JavascriptInterface
    public void radialControlAction(final int actionId) {
        if (actionId < 1 || actionId > 16) return;
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager != null) manager.hideOverlay("radial");
            sendActionButtonSafely(actionId);
        });
    }

    @JavascriptInterface
    public void radialUiAction(String action) {
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager != null) manager.hideOverlay("radial");
            if ("weapon".equals(action)) {
                if (manager != null) manager.showOverlay("weaponWheel", true);
            } else if ("vehicle".equals(action)) {
                dispatchCommand("/mv");
            } else if ("settings".equals(action)) {
                if (manager != null) manager.openPauseMenu();
            } else if ("radio".equals(action)) {
                dispatchCommand("/r");
            } else if ("emote".equals(action)) {
                if (manager != null) manager.openClientEmotes();
            }
        });
    }

    @JavascriptInterface
    public void onInteractionTrigger(final String module) {
        runOnUi(() -> {
            // Haptic feedback (best-effort, never fatal).
            try {
                android.os.Vibrator vibrator = (android.os.Vibrator)
                        getActivity().getSystemService(android.content.Context.VIBRATOR_SERVICE);
                if (vibrator != null && vibrator.hasVibrator()) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        vibrator.vibrate(android.os.VibrationEffect.createOneShot(35,
                                android.os.VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        vibrator.vibrate(35);
                    }
                }
            } catch (Throwable ignored) {}
            // Map the trigger key to an action-button id; anything unknown uses 1.
            int actionId = 1;
            String m = module == null ? "" : module.trim().toUpperCase(java.util.Locale.US);
            if (m.equals("F") || m.equals("ENTER") || m.equals("SECONDARY")) {
                actionId = 2;
            } else if (m.equals("G")) {
                actionId = 15;
            } else if (m.equals("N")) {
                actionId = 14;
            } else if (m.equals("H")) {
                actionId = 13;
            }
            sendActionButtonSafely(actionId);
        });
    }

    private void sendActionButtonSafely(int actionId) {
        CefOverlayManager manager = CefOverlayManager.getInstance();
        if (manager != null) manager.sendActionButtonSafely(actionId);
    }

    @JavascriptInterface
    public void sendDialogResponse(int dialogId, int response, int listItem, String text) {
        // Only the input length is logged, never the text itself.
        CefOverlayManager manager = CefOverlayManager.getInstance();
        final int requestId = manager != null && manager.getGenericDialogResponseWireId() >= 0
                ? manager.getGenericDialogResponseWireId()
                : dialogId;
        android.util.Log.i(TAG, "[CEF][DIALOG] sendDialogResponse: visible=" + dialogId + " wire=" + requestId + " btn=" + response + " item=" + listItem + " inputLen=" + (text == null ? 0 : text.length()));
        final String responseText = text == null ? "" : text;
        runOnUi(() -> {
            if (manager != null) {
                manager.hideOverlay("dialog");
            }
            if (CefOverlayManager.sendNativeDialogResponse(requestId, response, listItem, text)) {
                if (manager != null) {
                    manager.setGenericDialogResponseWireId(-1);
                }
                return;
            }
            android.app.Activity a = getActivity();
            if (a == null) return;
            boolean routed = false;
            try {
                Class<?> dialogCls = Class.forName("com.wellalin.online.gui.dialogs.Dialog");
                byte[] cp1251;
                try { cp1251 = responseText.getBytes("windows-1251"); }
                catch (Throwable t) { cp1251 = responseText.getBytes(java.nio.charset.StandardCharsets.UTF_8); }
                Object dialog = null;
                try { dialog = dialogCls.getMethod("getInstance").invoke(null); } catch (Throwable ignored) {}
                if (dialog == null) {
                    try {
                        java.lang.reflect.Field f = dialogCls.getDeclaredField("sInstance");
                        f.setAccessible(true);
                        dialog = f.get(null);
                    } catch (Throwable ignored) {}
                }
                if (dialog == null && a != null) {
                    for (java.lang.reflect.Field f : a.getClass().getDeclaredFields()) {
                        if (dialogCls.isAssignableFrom(f.getType())) {
                            try {
                                f.setAccessible(true);
                                Object v = f.get(a);
                                if (v != null) { dialog = v; break; }
                            } catch (Throwable ignored) {}
                        }
                    }
                }
                if (dialog != null) {
                    java.lang.reflect.Method cefSend = null;
                    try {
                        cefSend = dialogCls.getMethod("sendCefDialogResponse", int.class, int.class, int.class, String.class);
                    } catch (NoSuchMethodException ignored) {}
                    if (cefSend != null) {
                        cefSend.invoke(dialog, requestId, response, listItem, responseText);
                        routed = true;
                    } else {
                        java.lang.reflect.Method send = null;
                        try {
                            send = dialogCls.getMethod("sendResponse", int.class, int.class, int.class, byte[].class);
                        } catch (NoSuchMethodException ignored) {}
                        if (send != null) {
                            send.invoke(dialog, response, requestId, listItem, cp1251);
                            routed = true;
                        }
                    }
                }
            } catch (Throwable t) {
                android.util.Log.w(TAG, "[Bridge] Native Dialog response dispatch fallback: " + t.getMessage());
            }
            if (!routed) {
                // Last resort: the activity may still expose a dialog response method.
                String fallbackText = responseText;
                try {
                    java.lang.reflect.Method m = a.getClass().getMethod("sendCefDialogResponse", int.class, int.class, int.class, String.class);
                    m.invoke(a, requestId, response, listItem, fallbackText);
                } catch (Throwable ignored) {
                    try {
                        java.lang.reflect.Method m = a.getClass().getMethod("sendDialogResponse", int.class, int.class, int.class, String.class);
                        m.invoke(a, requestId, response, listItem, fallbackText);
                    } catch (Throwable ignoredToo) { /* nothing to route to */ }
                }
            }
        });
    }

    @JavascriptInterface
    public void closeInventory() {
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager != null) manager.hideOverlay("inventory");
            // Tell the server the inventory was closed.
            dispatchCommand("/invclosed");
        });
    }

    // openInventory — shows the inventory overlay and asks the server for its contents.
    @JavascriptInterface
    public void openInventory() {
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager != null) manager.showOverlay("inventory", true);
            dispatchCommand("/inv");
        });
    }

    @JavascriptInterface
    public void closeWeaponWheel() {
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager != null) manager.hideOverlay("weaponWheel");
        });
    }

    @JavascriptInterface
    public void openWeaponWheel() {
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager != null) manager.showOverlay("weaponWheel", true);
        });
    }

    // selectWeapon — close the wheel and equip the chosen weapon.
    @JavascriptInterface
    public void selectWeapon(int weaponID) {
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager != null) manager.hideOverlay("weaponWheel");
            CefOverlayManager.selectWeaponNative(clamp(weaponID, 0, 46));
        });
    }

    // closeAtm — dismiss the ATM and tell the server.
    @JavascriptInterface
    public void closeAtm() {
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager != null) manager.hideOverlay("atm");
            dispatchCommand("/atmclose");
        });
    }

    // closeGarage — dismiss the garage overlay.
    @JavascriptInterface
    public void closeGarage() {
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager != null) manager.hideOverlay("garage");
            // Also close the garage session on the server.
            dispatchCommand("/closegarage");
        });
    }

    // garageSpawnVehicle — spawn the vehicle in the given slot.
    @JavascriptInterface
    public void garageSpawnVehicle(int slot) {
        dispatchCommand("/spawnveh " + slot);
    }

    // garageStoreVehicle — return the vehicle in the given slot to the garage.
    @JavascriptInterface
    public void garageStoreVehicle(int slot) {
        dispatchCommand("/storeveh " + slot);
    }

    // garageLocateVehicle — locate the vehicle in the given slot.
    @JavascriptInterface
    public void garageLocateVehicle(int slot) {
        dispatchCommand("/locateveh " + slot);
    }

    @JavascriptInterface
    public void closeClothesShop() {
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager != null) manager.hideOverlay("clothesShop");
        });
    }

    // closeKnock — dismiss the knock overlay.
    @JavascriptInterface
    public void closeKnock() {
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager != null) manager.hideOverlay("knock");
        });
    }

    // closeHouse — dismiss the house panel.
    @JavascriptInterface
    public void closeHouse() {
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager != null) manager.hideOverlay("house");
        });
    }

    // closeMenu — dismiss the menu overlay and tell the server.
    @JavascriptInterface
    public void closeMenu() {
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager != null) manager.hideOverlay("menu");
            dispatchCommand("/pcoverlayclosed menu");
        });
    }

    // closeAdmin — dismiss the admin overlay and tell the server.
    @JavascriptInterface
    public void closeAdmin() {
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager != null) manager.hideOverlay("admin");
            dispatchCommand("/pcoverlayclosed admin");
        });
    }

    // closeRadio — dismiss the radio overlay and send /closeradio.
    @JavascriptInterface
    public void closeRadio() {
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager != null) manager.hideOverlay("radio");
            dispatchCommand("/closeradio");
        });
    }

    // closeToggle — close the client menu and hide the toggle overlay.
    @JavascriptInterface
    public void closeToggle() {
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager == null) return;
            manager.closeClientMenuForScreen();
            manager.hideOverlay("toggle");
        });
    }

    // closeEmote — dismiss the emotes overlay.
    @JavascriptInterface
    public void closeEmote() {
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager != null) manager.hideOverlay("emote");
        });
    }

    // closeVending — dismiss the vending-machine overlay.
    @JavascriptInterface
    public void closeVending() {
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager != null) manager.hideOverlay("vending");
        });
    }

    // closeWardrobe — dismiss the wardrobe overlay and send /wardrobeclose.
    @JavascriptInterface
    public void closeWardrobe() {
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager != null) manager.hideOverlay("wardrobe");
            dispatchCommand("/wardrobeclose");
        });
    }

    // closeMap — dismiss the map overlay.
    @JavascriptInterface
    public void closeMap() {
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager != null) manager.hideOverlay("map");
        });
    }

    // openNativeMap — open the native map panel.
    @JavascriptInterface
    public void openNativeMap() {
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager != null) manager.openMapPanel();
        });
    }

    // scoreboardBack — close the scoreboard.
    @JavascriptInterface
    public void scoreboardBack() {
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager != null) manager.hideOverlay("scoreboard");
        });
    }

    // ── House vault actions ────────────────────────────────────────────────
    @JavascriptInterface
    public void vaultDeposit() {
        dispatchCommand("/housevault deposit");
    }

    @JavascriptInterface
    public void vaultWithdraw() {
        dispatchCommand("/housevault withdraw");
    }

    // setOverlayBlurEnabled — accepted for API compatibility.
    @JavascriptInterface
    public void setOverlayBlurEnabled(boolean enabled) {
        // no-op
    }

    // chatSubmit — dispatch the typed chat input and close the chat input.
    @JavascriptInterface
    public void chatSubmit(String payload) {
        if (payload == null) return;
        try {
            org.json.JSONObject o = new org.json.JSONObject(payload);
            String text = o.optString("text", o.optString("message", ""));
            if (!text.isEmpty()) {
                if (text.startsWith("/")) {
                    dispatchCommand(text);
                } else {
                    // Plain chat text is sent through the /c command.
                    dispatchCommand("/c " + text);
                }
            }
        } catch (Exception ignored) {
            // Not JSON: treat the payload as the raw command text.
            dispatchCommand(payload);
        }
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager != null) manager.onChatInputClosed();
        });
    }

    // onChatInputClosed — chat input closed.
    @JavascriptInterface
    public void onChatInputClosed() {
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager != null) manager.onChatInputClosed();
        });
    }

    // chatLoaded — the chat page reports that it finished loading; only logged.
    @JavascriptInterface
    public void chatLoaded(String onSucess) {
        android.util.Log.i(TAG, "[CEF][CHAT] chatLoaded reported by Vue chat interface");
    }

    // chatRequestLocale — no-op.
    @JavascriptInterface
    public void chatRequestLocale(String onSucess) {
        // no-op
    }

    @JavascriptInterface
    public void saveChatSettings(String settingsJson) {
        if (settingsJson == null) {
            return;
        }
        try {
            getActivity()
                .getSharedPreferences(CHAT_SETTINGS_PREFS, android.content.Context.MODE_PRIVATE)
                .edit()
                .putString(CHAT_SETTINGS_KEY, settingsJson)
                .commit();
        } catch (Throwable t) {
            android.util.Log.e(TAG, "[CEF][CHAT] Could not persist chat settings", t);
        }
    }

    @JavascriptInterface
    public String getChatSettings() {
        try {
            return getActivity()
                .getSharedPreferences(CHAT_SETTINGS_PREFS, android.content.Context.MODE_PRIVATE)
                .getString(CHAT_SETTINGS_KEY, "");
        } catch (Throwable t) {
            return "";
        }
    }

    @JavascriptInterface
    public void clearChatSettings() {
        getActivity()
            .getSharedPreferences(CHAT_SETTINGS_PREFS, android.content.Context.MODE_PRIVATE)
            .edit()
            .remove(CHAT_SETTINGS_KEY)
            .commit();
    }

    @JavascriptInterface
    public void chatSettingsClosed() {
        closeChatSettings();
    }

    // ── UiKit overlay ──

    // setUiKitInteractive — toggles the uikit overlay for touch input.
    @JavascriptInterface
    public void setUiKitInteractive(final boolean interactive) {
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager == null) return;
            TouchThroughWebView uiKitWv = manager.getTouchThroughWebView("uikit");
            if (uiKitWv == null) return;
            uiKitWv.setInteractive(interactive);
            if (interactive) {
                // Fully interactive: drop any touch bounds.
                uiKitWv.clearInteractiveBounds();
            }
        });
    }

    // setUiKitInteractiveBounds — limit which part of the overlay captures touches.
    @JavascriptInterface
    public void setUiKitInteractiveBounds(final float left, final float top, final float right, final float bottom) {
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager == null) return;
            TouchThroughWebView uiKitWv = manager.getTouchThroughWebView("uikit");
            if (uiKitWv == null) return;
            final float density = getActivity().getResources().getDisplayMetrics().density;
            uiKitWv.setInteractiveBounds(left * density, top * density, right * density, bottom * density);
        });
    }

    @JavascriptInterface
    public void clearUiKitInteractiveBounds() {
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager != null) {
                final TouchThroughWebView uiKitWv = manager.getTouchThroughWebView("uikit");
                if (uiKitWv != null) uiKitWv.clearInteractiveBounds();
            }
        });
    }

    // requestUiKitInputFocus — focuses + shows the IME for the uikit editor.
    @JavascriptInterface
    public void requestUiKitInputFocus() {
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager == null) return;
            TouchThroughWebView uiKitWv = manager.getTouchThroughWebView("uikit");
            if (uiKitWv == null) return;
            uiKitWv.requestFocus();
            android.view.inputmethod.InputMethodManager imm =
                (android.view.inputmethod.InputMethodManager)
                    getActivity().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(uiKitWv, android.view.inputmethod.InputMethodManager.SHOW_FORCED);
            }
        });
    }

    // openUiKitPanel — opens the uikit overlay.
    @JavascriptInterface
    public void openUiKitPanel() {
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager != null) manager.showOverlay("uikit", true);
        });
    }

    @JavascriptInterface
    public void closeUiKitPanel() {
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager != null) {
                manager.hideOverlay("uikit");
            }
            dispatchCommand("/uikitclose");
        });
    }

    // saveUiKitConfig — UIKIT_PREFS "config".
    @JavascriptInterface
    public void saveUiKitConfig(String configJson) {
        if (configJson == null) return;
        getActivity().getSharedPreferences(UIKIT_PREFS, android.content.Context.MODE_PRIVATE)
            .edit().putString("config", configJson).apply();
    }

    // getUiKitConfig — returns the persisted config.
    @JavascriptInterface
    public String getUiKitConfig() {
        return getActivity()
            .getSharedPreferences(UIKIT_PREFS, android.content.Context.MODE_PRIVATE)
            .getString("config", "");
    }

    // onUiKitAction — routes a uikit button to the server command path.
    @JavascriptInterface
    public void onUiKitAction(String command) {
        dispatchCommand("/uikitact " + command);
    }

    @JavascriptInterface
    public void setTextUiBounds(final float left, final float top, final float right, final float bottom) {
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager == null) {
                return;
            }
            TouchThroughWebView textUiWv = manager.getTouchThroughWebView("textui");
            if (textUiWv == null) {
                return;
            }
            final float density = getActivity().getResources().getDisplayMetrics().density;
            textUiWv.setInteractiveBounds(
                left * density,
                top * density,
                right * density,
                bottom * density);
        });
    }

    @JavascriptInterface
    public void clearTextUiBounds() {
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager != null) {
                final TouchThroughWebView textUiWv = manager.getTouchThroughWebView("textui");
                if (textUiWv != null) {
                    textUiWv.clearInteractiveBounds();
                }
            }
        });
    }
    @JavascriptInterface
    public void setHudInteractive(final boolean interactive) {
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager == null) return;
            android.webkit.WebView hudWv = manager.getWebView("hud");
            final TouchThroughWebView hudView =
                (hudWv instanceof TouchThroughWebView) ? (TouchThroughWebView) hudWv : null;
            if (hudView != null) hudView.setInteractive(interactive);
        });
    }

    // openHudSettings/closeHudSettings — open or close the CEF HUD settings; when a
    // client menu had to be closed first, the open is delayed by 300 ms.
    @JavascriptInterface
    public void openHudSettings() {
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager == null) return;
            final Runnable showSettings = () -> {
                manager.hideOverlay("toggle");
                manager.openCefHudSettings();
            };
            if (manager.closeClientMenuForScreen()) {
                new android.os.Handler(android.os.Looper.getMainLooper())
                    .postDelayed(showSettings, 300L);
            } else {
                showSettings.run();
            }
        });
    }

    @JavascriptInterface
    public void closeHudSettings() {
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager != null) manager.closeCefHudSettings();
        });
    }

    @JavascriptInterface
    public void openChatSettings() {
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager == null) return;
            final Runnable showSettings = () -> {
                manager.hideOverlay("toggle");
                manager.openChatSettingsOverlay();
            };
            if (manager.closeClientMenuForScreen()) {
                new android.os.Handler(android.os.Looper.getMainLooper())
                    .postDelayed(showSettings, 300L);
            } else {
                showSettings.run();
            }
        });
    }

    @JavascriptInterface
    public void closeChatSettings() {
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager != null) manager.closeChatSettingsOverlay();
        });
    }

    @JavascriptInterface
    public void openHudActionEditor() {
        runOnUi(() -> {
            final CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager != null) manager.openHudActionEditor();
        });
    }

    @JavascriptInterface
    public void openGtaButtonEditor() {
        // Alias of openHudActionEditor.
        openHudActionEditor();
    }

    @JavascriptInterface
    public void openChatUiSettings() {
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager == null) {
                return;
            }
            manager.hideOverlay("toggle");
        });
    }

    // getGraphicsSettings — graphics settings plus their slider bounds as JSON.
    @JavascriptInterface
    public String getGraphicsSettings() {
        JSONObject g = new JSONObject();
        try {
            SharedPreferences prefs = getActivity()
                    .getSharedPreferences(HUD_RENDER_PREFS, android.content.Context.MODE_PRIVATE);
            g.put("renderDistance", prefs.getInt("render_distance", 50));
            g.put("renderDistanceMin", 10);
            g.put("renderDistanceMax", 100);
            g.put("fpsLimit", prefs.getInt("fps_limit", 60));
            g.put("fpsLimitMin", 20);
            g.put("fpsLimitMax", 120);
            g.put("quality", prefs.getInt("quality", 2));
            g.put("shadows", prefs.getBoolean("shadows", true));
            g.put("effects", prefs.getBoolean("effects", true));
        } catch (JSONException ignored) { /* empty object */ }
        return g.toString();
    }

    // saveGraphicsSettings — persist the graphics values so getGraphicsSettings() reflects them.
    @JavascriptInterface
    public void saveGraphicsSettings(int renderDistance, int fpsLimit, int quality, boolean shadows, boolean effects) {
        getActivity()
                .getSharedPreferences(HUD_RENDER_PREFS, android.content.Context.MODE_PRIVATE)
                .edit()
                .putInt("render_distance", clamp(renderDistance, 10, 100))
                .putInt("fps_limit", clamp(fpsLimit, 20, 120))
                .putInt("quality", clamp(quality, 0, 3))
                .putBoolean("shadows", shadows)
                .putBoolean("effects", effects)
                .apply();
    }

    // setGraphics* — persist a single graphics value.
    @JavascriptInterface
    public void setGraphicsRenderDistance(int v) {
        getActivity().getSharedPreferences(HUD_RENDER_PREFS, android.content.Context.MODE_PRIVATE)
                .edit().putInt("render_distance", clamp(v, 10, 100)).apply();
    }

    @JavascriptInterface
    public void setGraphicsFpsLimit(int v) {
        getActivity().getSharedPreferences(HUD_RENDER_PREFS, android.content.Context.MODE_PRIVATE)
                .edit().putInt("fps_limit", clamp(v, 20, 120)).apply();
    }

    @JavascriptInterface
    public void setGraphicsQuality(int v) {
        getActivity().getSharedPreferences(HUD_RENDER_PREFS, android.content.Context.MODE_PRIVATE)
                .edit().putInt("quality", clamp(v, 0, 3)).apply();
    }

    @JavascriptInterface
    public void setGraphicsShadows(boolean v) {
        getActivity().getSharedPreferences(HUD_RENDER_PREFS, android.content.Context.MODE_PRIVATE)
                .edit().putBoolean("shadows", v).apply();
    }

    @JavascriptInterface
    public void setGraphicsEffects(boolean v) {
        getActivity().getSharedPreferences(HUD_RENDER_PREFS, android.content.Context.MODE_PRIVATE)
                .edit().putBoolean("effects", v).apply();
    }

    /**
     * getDisplaySettings — the stored display settings as JSON.
     */
    @JavascriptInterface
    public String getDisplaySettings() {
        JSONObject d = new JSONObject();
        try {
            SharedPreferences p = getActivity()
                    .getSharedPreferences(HUD_RENDER_PREFS, android.content.Context.MODE_PRIVATE);
            d.put("brightness", p.getInt("display_brightness", 75));
            d.put("visualEffects", p.getInt("display_visual_effects", 1));
            d.put("resolution", p.getInt("display_resolution", 80));
            d.put("drawDistance", p.getInt("display_draw_distance", 50));
            d.put("shadows", p.getInt("display_shadows", 1));
            d.put("carReflections", p.getInt("display_car_reflections", 1));
            d.put("subtitles", p.getBoolean("display_subtitles", true));
            d.put("fpsLimit", p.getInt("display_fps_limit", 60));
            d.put("skybox", p.getBoolean("display_skybox", false));
            d.put("bulletTraces", p.getBoolean("display_bullet_traces", true));
        } catch (JSONException ignored) { /* empty object */ }
        return d.toString();
    }

    // saveDisplaySettings — persist the display settings, clamped to their ranges.
    @JavascriptInterface
    public void saveDisplaySettings(int brightness, int visualEffects, int resolution,
                                    int drawDistance, int shadows, int carReflections,
                                    boolean subtitles, int fpsLimit) {
        getActivity().getSharedPreferences(HUD_RENDER_PREFS, android.content.Context.MODE_PRIVATE).edit()
            .putInt("display_brightness", clamp(brightness, 5, 100))
            .putInt("display_visual_effects", clamp(visualEffects, 0, 3))
            .putInt("display_resolution", clamp(resolution, 0, 100))
            .putInt("display_draw_distance", clamp(drawDistance, 0, 100))
            .putInt("display_shadows", clamp(shadows, 0, 2))
            .putInt("display_car_reflections", clamp(carReflections, 0, 3))
            .putBoolean("display_subtitles", subtitles)
            .putInt("display_fps_limit", clamp(fpsLimit, 20, 120))
            .apply();
    }

    @JavascriptInterface
    public void setBrightness(final int value) {
        runOnUi(() -> {
            final int brightness = clamp(value, 5, 100);
            getActivity()
                    .getSharedPreferences(HUD_RENDER_PREFS, android.content.Context.MODE_PRIVATE)
                    .edit()
                    .putInt("display_brightness", brightness)
                    .apply();
            if (getActivity().getWindow() == null) {
                return;
            }
            android.view.WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
            lp.screenBrightness = Math.max(0.01f, Math.min(1.0f, brightness / 100.0f));
            getActivity().getWindow().setAttributes(lp);
        });
    }

    @JavascriptInterface
    public int getBrightness() {
        return getActivity()
                .getSharedPreferences(HUD_RENDER_PREFS, android.content.Context.MODE_PRIVATE)
                .getInt("display_brightness", 75);
    }

    // getModpackSettings — skybox and bullet-trace toggles as JSON.
    @JavascriptInterface
    public String getModpackSettings() {
        JSONObject d = new JSONObject();
        try {
            SharedPreferences p = getActivity()
                    .getSharedPreferences(HUD_RENDER_PREFS, android.content.Context.MODE_PRIVATE);
            d.put("skybox", p.getBoolean("display_skybox", false));
            d.put("bulletTraces", p.getBoolean("display_bullet_traces", true));
        } catch (JSONException ignored) { /* empty object */ }
        return d.toString();
    }

    // saveModpackSettings — persist the skybox and bullet-trace toggles.
    @JavascriptInterface
    public void saveModpackSettings(boolean skybox) {
        // Bullet traces default to on.
        saveModpackSettings(skybox, true);
    }

    @JavascriptInterface
    public void saveModpackSettings(boolean skybox, boolean bulletTraces) {
        getActivity()
                .getSharedPreferences(HUD_RENDER_PREFS, android.content.Context.MODE_PRIVATE)
                .edit()
                .putBoolean("display_skybox", skybox)
                .putBoolean("display_bullet_traces", bulletTraces)
                .apply();
    }

    /**
     * getGameplaySettings / saveGameplaySettings — traffic mode, aiming mode,
     * vehicle camera height and frame limiter.
     */
    @JavascriptInterface
    public String getGameplaySettings() {
        JSONObject d = new JSONObject();
        try {
            SharedPreferences p = getActivity()
                    .getSharedPreferences(HUD_RENDER_PREFS, android.content.Context.MODE_PRIVATE);
            d.put("trafficMode", p.getInt("gameplay_traffic_mode", 1));
            d.put("aimingMode", p.getInt("gameplay_aiming_mode", 0));
            d.put("vehCameraHeight", p.getInt("gameplay_veh_camera_height", 0));
            d.put("frameLimiter", p.getBoolean("gameplay_frame_limiter", true));
        } catch (JSONException ignored) { /* empty object */ }
        return d.toString();
    }

    @JavascriptInterface
    public void saveGameplaySettings(int trafficMode, int aimingMode, int vehCameraHeight, boolean frameLimiter) {
        getActivity().getSharedPreferences(HUD_RENDER_PREFS, android.content.Context.MODE_PRIVATE).edit()
            .putInt("gameplay_traffic_mode", clamp(trafficMode, 0, 2))
            .putInt("gameplay_aiming_mode", clamp(aimingMode, 0, 1))
            .putInt("gameplay_veh_camera_height", clamp(vehCameraHeight, 0, 1))
            .putBoolean("gameplay_frame_limiter", frameLimiter)
            .apply();
    }

    // -- Touch controls ---------------------------------------------------------

    /**
     * Returns the touch steering mode and the analog/accelerometer settings as JSON.
     */
    @JavascriptInterface
    public String getControlsSettings() {
        JSONObject data = new JSONObject();
        try {
            SharedPreferences prefs = getActivity().getSharedPreferences(
                HUD_RENDER_PREFS, android.content.Context.MODE_PRIVATE);
            data.put("touchSteering", prefs.getInt("controls_touch_steering", 0));
            data.put("analogBikeSteering", prefs.getBoolean(
                "controls_analog_bike", false));
            data.put("analogSensitivity", prefs.getInt(
                "controls_analog_sensitivity", 50));
            data.put("accelerometer", prefs.getBoolean(
                "controls_accelerometer", false));
        } catch (JSONException ignored) {
            // Return whatever was filled in.
        }
        return data.toString();
    }

    /**
     * Persists the touch steering mode and the analog/accelerometer settings.
     */
    @JavascriptInterface
    public void saveTouchSteering(int touchSteering, int analogSteering, int analogSensitivity,
            int accelerometer) {
        int safeTouchSteering = clamp(touchSteering, 0, 2);
        int safeSensitivity = clamp(analogSensitivity, 0, 100);
        boolean safeAnalog = analogSteering != 0;
        boolean safeAccelerometer = accelerometer != 0;
        getActivity().getSharedPreferences(HUD_RENDER_PREFS,
                android.content.Context.MODE_PRIVATE).edit()
            .putInt("controls_touch_steering", safeTouchSteering)
            .putBoolean("controls_analog_bike", safeAnalog)
            .putInt("controls_analog_sensitivity", safeSensitivity)
            .putBoolean("controls_accelerometer", safeAccelerometer)
            .apply();
    }

    // -- Audio volumes ------------------------------------------------------------
    @JavascriptInterface
    public String getAudioSettings() {
        JSONObject d = new JSONObject();
        try {
            SharedPreferences p = getActivity()
                    .getSharedPreferences(HUD_RENDER_PREFS, android.content.Context.MODE_PRIVATE);
            d.put("sfxVolume", p.getInt("audio_sfx_volume", 80));
            d.put("radioVolume", p.getInt("audio_radio_volume", 60));
            d.put("micVolume", p.getInt("audio_mic_volume", 80));
            d.put("voiceVolume", p.getInt("audio_voice_volume", 80));
            d.put("voiceDistance", p.getInt("audio_voice_distance", 2));
        } catch (JSONException ignored) { /* empty object */ }
        return d.toString();
    }

    @JavascriptInterface
    public void saveAudioSettings(int sfxVolume, int radioVolume, int micVolume, int voiceVolume) {
        // Overload without a distance: stores the default voice distance 2.
        saveAudioSettingsWithDistance(sfxVolume, radioVolume, micVolume, voiceVolume, 2);
    }

    @JavascriptInterface
    public void saveAudioSettingsWithDistance(int sfxVolume, int radioVolume, int micVolume,
                                              int voiceVolume, int voiceDistance) {
        getActivity().getSharedPreferences(HUD_RENDER_PREFS, android.content.Context.MODE_PRIVATE).edit()
            .putInt("audio_sfx_volume", clamp(sfxVolume, 0, 100))
            .putInt("audio_radio_volume", clamp(radioVolume, 0, 100))
            .putInt("audio_mic_volume", clamp(micVolume, 0, 100))
            .putInt("audio_voice_volume", clamp(voiceVolume, 0, 100))
            .putInt("audio_voice_distance", clamp(voiceDistance, 1, 3))
            .apply();
    }

    // -- HUD size sliders ---------------------------------------------------------
    // Relative scales in percent (100 = default size), clamped to 40..160.
    @JavascriptInterface
    public String getHudScales() {
        JSONObject d = new JSONObject();
        try {
            SharedPreferences p = getActivity()
                    .getSharedPreferences(HUD_RENDER_PREFS, android.content.Context.MODE_PRIVATE);
            d.put("barsScale", clamp(p.getInt("hud_bars_scale", 100), 40, 160));
            d.put("speedoScale", clamp(p.getInt("hud_speedo_scale", 100), 40, 160));
            d.put("hungerScale", clamp(p.getInt("hud_hunger_scale", 100), 40, 160));
        } catch (JSONException ignored) { /* empty object */ }
        return d.toString();
    }

    @JavascriptInterface
    public void saveHudScales(int barsScale, int speedoScale) {
        getActivity().getSharedPreferences(HUD_RENDER_PREFS, android.content.Context.MODE_PRIVATE).edit()
            .putInt("hud_bars_scale", clamp(barsScale, 40, 160))
            .putInt("hud_speedo_scale", clamp(speedoScale, 40, 160))
            .apply();
    }

    @JavascriptInterface
    public void saveHudHungerScale(int hungerScale) {
        getActivity().getSharedPreferences(HUD_RENDER_PREFS, android.content.Context.MODE_PRIVATE).edit()
            .putInt("hud_hunger_scale", clamp(hungerScale, 40, 160))
            .apply();
    }

    // -- Global UI scale + language ---------------------------------------------
    @JavascriptInterface
    public float getGlobalUiScale() {
        return getActivity()
                .getSharedPreferences(HUD_RENDER_PREFS, android.content.Context.MODE_PRIVATE)
                .getFloat("global_ui_scale", 1.0f);
    }

    @JavascriptInterface
    public void saveGlobalUiScale(float scale) {
        float s = clampFloat(scale, 0.75f, 1.5f);
        getActivity().getSharedPreferences(HUD_RENDER_PREFS, android.content.Context.MODE_PRIVATE)
                .edit().putFloat("global_ui_scale", s).apply();
    }

    @JavascriptInterface
    public String getLanguage() {
        return getActivity()
                .getSharedPreferences(HUD_RENDER_PREFS, android.content.Context.MODE_PRIVATE)
                .getString("language", "id");
    }

    @JavascriptInterface
    public void setLanguage(String lang) {
        if (lang == null) return;
        getActivity().getSharedPreferences(HUD_RENDER_PREFS, android.content.Context.MODE_PRIVATE)
                .edit().putString("language", lang.toLowerCase(java.util.Locale.US).trim()).apply();
    }

    // getDeviceMetrics — display density, size in pixels and the tablet flag.
    @JavascriptInterface
    public String getDeviceMetrics() {
        JSONObject d = new JSONObject();
        try {
            float density = getActivity().getResources().getDisplayMetrics().density;
            int w = getActivity().getResources().getDisplayMetrics().widthPixels;
            int h = getActivity().getResources().getDisplayMetrics().heightPixels;
            d.put("density", density);
            d.put("width", w);
            d.put("height", h);
            // smallestScreenWidthDp >= 600 → tablet.
            d.put("isTablet", isTablet());
        } catch (JSONException ignored) { /* empty object */ }
        return d.toString();
    }

    @JavascriptInterface
    public boolean isTablet() {
        try {
            return getActivity().getResources().getConfiguration().smallestScreenWidthDp >= 600;
        } catch (Throwable ignored) { return false; }
    }

    /**
     * Relative device scale; always 1.0.
     */
    @JavascriptInterface
    public float getAutoDeviceScale() {
        return 1.0f;
    }

    // -- Voice button position ----------------------------------------------------
    @JavascriptInterface
    public String getVoiceButtonSettings() {
        JSONObject d = new JSONObject();
        try {
            SharedPreferences p = getActivity()
                    .getSharedPreferences(HUD_RENDER_PREFS, android.content.Context.MODE_PRIVATE);
            d.put("x", p.getInt("mic_position_x", 85));
            d.put("y", p.getInt("mic_position_y", 20));
            d.put("scale", p.getInt("mic_scale", 100));
            d.put("size", p.getInt("mic_scale", 100));
        } catch (JSONException ignored) { /* empty object */ }
        return d.toString();
    }

    // saveVoiceButtonSettings — persist position and scale; the two-argument
    // overload stores the default scale 100.
    @JavascriptInterface
    public void saveVoiceButtonSettings(int x, int y) {
        saveVoiceButtonSettings(x, y, 100);
    }

    @JavascriptInterface
    public void saveVoiceButtonSettings(int x, int y, int scale) {
        getActivity().getSharedPreferences(HUD_RENDER_PREFS, android.content.Context.MODE_PRIVATE).edit()
            .putInt("mic_position_x", clamp(x, 0, 100))
            .putInt("mic_position_y", clamp(y, 0, 100))
            .putInt("mic_scale", clamp(scale, 40, 200))
            .apply();
    }

    @JavascriptInterface
    public void saveVoiceButtonScale(int scale) {
        getActivity().getSharedPreferences(HUD_RENDER_PREFS, android.content.Context.MODE_PRIVATE).edit()
            .putInt("mic_scale", clamp(scale, 40, 200))
            .apply();
    }

    // -- Radar position and size --------------------------------------------------
    @JavascriptInterface
    public String getRadarSettings() {
        JSONObject d = new JSONObject();
        try {
            SharedPreferences p = getActivity()
                    .getSharedPreferences(HUD_RENDER_PREFS, android.content.Context.MODE_PRIVATE);
            d.put("x", p.getInt("radar_position_x", 5));
            d.put("y", p.getInt("radar_position_y", 80));
            d.put("size", p.getInt("radar_size", 100));
        } catch (JSONException ignored) { /* empty object */ }
        return d.toString();
    }

    @JavascriptInterface
    public void saveRadarSettings(int x, int y) {
        getActivity().getSharedPreferences(HUD_RENDER_PREFS, android.content.Context.MODE_PRIVATE).edit()
            .putInt("radar_position_x", clamp(x, 0, 100))
            .putInt("radar_position_y", clamp(y, 0, 100))
            .apply();
    }

    @JavascriptInterface
    public void saveRadarSize(int size) {
        getActivity().getSharedPreferences(HUD_RENDER_PREFS, android.content.Context.MODE_PRIVATE).edit()
            .putInt("radar_size", clamp(size, 60, 160))
            .apply();
    }

    /**
     * Passenger button position and size in percent.
     */
    @JavascriptInterface
    public String getPassengerButtonSettings() {
        JSONObject d = new JSONObject();
        try {
            SharedPreferences p = getActivity()
                    .getSharedPreferences(HUD_RENDER_PREFS, android.content.Context.MODE_PRIVATE);
            d.put("x", p.getInt("passenger_position_x", 85));
            d.put("y", p.getInt("passenger_position_y", 50));
            d.put("size", p.getInt("passenger_size", 100));
        } catch (JSONException ignored) { /* empty object */ }
        return d.toString();
    }

    @JavascriptInterface
    public void savePassengerButtonSettings(int x, int y, int size) {
        getActivity().getSharedPreferences(HUD_RENDER_PREFS, android.content.Context.MODE_PRIVATE).edit()
            .putInt("passenger_position_x", clamp(x, 0, 100))
            .putInt("passenger_position_y", clamp(y, 0, 100))
            .putInt("passenger_size", clamp(size, 50, 200))
            .apply();
    }

    /**
     * Hand button position, scale and color.
     */
    @JavascriptInterface
    public String getHandButtonSettings() {
        JSONObject d = new JSONObject();
        try {
            SharedPreferences p = getActivity()
                    .getSharedPreferences(HUD_RENDER_PREFS, android.content.Context.MODE_PRIVATE);
            d.put("x", p.getInt("hand_position_x", 88));
            d.put("y", p.getInt("hand_position_y", 48));
            d.put("scale", p.getInt("hand_scale", 100));
            d.put("color", p.getString("hand_color", "#FFFFFF"));
        } catch (JSONException ignored) { /* empty object */ }
        return d.toString();
    }

    @JavascriptInterface
    public void saveHandButtonSettings(int x, int y, int scale, String color) {
        getActivity().getSharedPreferences(HUD_RENDER_PREFS, android.content.Context.MODE_PRIVATE).edit()
            .putInt("hand_position_x", clamp(x, 0, 100))
            .putInt("hand_position_y", clamp(y, 0, 100))
            .putInt("hand_scale", clamp(scale, 50, 200))
            .putString("hand_color", color != null ? color : "#FFFFFF")
            .apply();
    }

    // -- Action button size and opacity ------------------------------------------
    @JavascriptInterface
    public String getActionButtonSettings() {
        JSONObject d = new JSONObject();
        try {
            SharedPreferences p = getActivity().getSharedPreferences(
                ACTION_BUTTON_PREFS, android.content.Context.MODE_PRIVATE);
            d.put("size", p.getInt("size_percent", 100));
            d.put("opacity", p.getInt("opacity_percent", 92));
        } catch (JSONException ignored) { /* empty object */ }
        return d.toString();
    }

    @JavascriptInterface
    public void saveActionButtonSettings(int size, int opacity) {
        getActivity().getSharedPreferences(ACTION_BUTTON_PREFS,
                android.content.Context.MODE_PRIVATE).edit()
            .putInt("size_percent", clamp(size, 50, 150))
            .putInt("opacity_percent", clamp(opacity, 20, 100))
            .apply();
    }

    @JavascriptInterface
    public void resetActionButtonSettings() {
        getActivity().getSharedPreferences(ACTION_BUTTON_PREFS,
                android.content.Context.MODE_PRIVATE).edit()
            .putInt("size_percent", 100)
            .putInt("opacity_percent", 92)
            .apply();
    }

    // -- Lobby ---------------------------------------------------------------------

    // getPlayerName — stored nickname, falling back to the SAMP prefs nickname.
    @JavascriptInterface
    public String getPlayerName() {
        try {
            android.app.Activity a = getActivity();
            if (a != null) {
                return a.getSharedPreferences(
                        "Wellalin",
                        android.content.Context.MODE_PRIVATE)
                    .getString(
                        "user_name",
                        a.getSharedPreferences("SAMP", android.content.Context.MODE_PRIVATE)
                            .getString("nick", "Guest_Player"));
            }
        } catch (Throwable ignored) {}
        return "Guest_Player";
    }

    @JavascriptInterface
    public String getLobbyNickname() {
        return getPlayerName();
    }

    // saveLobbyNickname — persist a nickname of at least 3 characters.
    @JavascriptInterface
    public boolean saveLobbyNickname(String name) {
        if (name == null || name.trim().length() < 3) {
            return false;
        }
        try {
            getActivity()
                    .getSharedPreferences(
                        "Wellalin",
                        android.content.Context.MODE_PRIVATE)
                    .edit()
                    .putString("user_name", name.trim())
                    .commit();
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    @JavascriptInterface
    public String getServerName() {
        return "Side City Roleplay";
    }

    @JavascriptInterface
    public String getServerAddress() {
        return ClientOptions.serverAddress(getActivity());
    }

    // getRuntimeConfig — player name, server name/address and the CDN settings.
    @JavascriptInterface
    public String getRuntimeConfig() {
        JSONObject root = new JSONObject();
        try {
            root.put("playerName", getPlayerName());
            root.put("serverName", getServerName());
            root.put("serverAddress", getServerAddress());
            JSONObject cdn = new JSONObject();
            cdn.put("enabled", true);
            cdn.put("baseUrl", "https://cdn.game.example");
            root.put("cdn", cdn);
        } catch (JSONException ignored) { /* empty object */ }
        return root.toString();
    }

    // getGfxUltra — always "0".
    @JavascriptInterface
    public String getGfxUltra() {
        return "0";
    }

    @JavascriptInterface
    public boolean isEmsDuty() {
        return CefOverlayManager.isEmsDuty();
    }

    @JavascriptInterface
    public boolean isPoliceDuty() {
        return CefOverlayManager.isPoliceDuty();
    }

    // startVoiceCommand — voice commands are not available.
    @JavascriptInterface
    public boolean startVoiceCommand(String context) {
        return false;
    }
    // ── Phone camera ──────────────────────────────

    @JavascriptInterface
    public void setCameraZoom(float zoom) {
        mPhoneCameraZoom = clampFloat(zoom, 1.0f, 5.0f);
    }

    @JavascriptInterface
    public float getCameraZoom() {
        return mPhoneCameraZoom;
    }

    // Normalized capture rect; an empty or invalid rect clears it.
    @JavascriptInterface
    public void setCameraCaptureRect(float x, float y, float width, float height) {
        if (width <= 0f || height <= 0f || Float.isNaN(x) || Float.isNaN(y)) {
            mPhoneCameraCaptureRect = null;
            return;
        }
        mPhoneCameraCaptureRect = new float[]{clampFloat(x, 0f, 1f), clampFloat(y, 0f, 1f),
                clampFloat(width, 0.1f, 1f), clampFloat(height, 0.1f, 1f)};
    }

    @JavascriptInterface
    public void setPhoneLandscape(boolean landscape) {
        mPhoneLandscape = landscape;
    }

    @JavascriptInterface
    public void onCameraModeChanged(boolean active) {
        mPhoneCameraModeActive = active;
        if (!active) {
            // Leaving camera mode resets the camera state and the viewfinder.
            mPhoneCameraCaptureRect = null;
            mPhoneLandscape = false;
            CefOverlayManager.phoneCameraLens(0);
            runOnUi(this::stopViewfinder);
        }
    }

    // Lens 1 or 2; anything else selects lens 0.
    @JavascriptInterface
    public void setPhoneCameraLens(int lens) {
        CefOverlayManager.phoneCameraLens(lens != 1 && lens != 2 ? 0 : lens);
    }

    // Places a live viewfinder of the game frame behind the phone cell at the
    // given normalized rect; an invalid rect removes it.
    @JavascriptInterface
    public void setPhoneViewfinder(float x, float y, float width, float height, boolean fit) {
        runOnUi(() -> {
            Activity activity = getActivity();
            View cell = activity == null ? null : activity.findViewById(
                activity.getResources().getIdentifier("framewebcell", "id", activity.getPackageName()));
            if (!(cell instanceof FrameLayout) || cell.getWidth() <= 0 || cell.getHeight() <= 0
                    || width <= 0f || height <= 0f || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                stopViewfinder();
                return;
            }
            if (mViewfinder == null || mViewfinder.getParent() != cell) {
                stopViewfinder();
                mViewfinder = new ImageView(activity);
                mViewfinder.setBackgroundColor(android.graphics.Color.BLACK);
                ((FrameLayout) cell).addView(mViewfinder, 0);
            }
            mViewfinder.setScaleType(fit ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.CENTER_CROP);
            int left = Math.round(cell.getWidth() * clampFloat(x, 0f, 1f));
            int top = Math.round(cell.getHeight() * clampFloat(y, 0f, 1f));
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                Math.max(1, Math.round(cell.getWidth() * clampFloat(width, 0f, 1f))),
                Math.max(1, Math.round(cell.getHeight() * clampFloat(height, 0f, 1f))));
            lp.gravity = android.view.Gravity.TOP | android.view.Gravity.START;
            lp.leftMargin = left;
            lp.setMarginStart(left);
            lp.topMargin = top;
            mViewfinder.setLayoutParams(lp);
            if (!mVfRunning) {
                mVfRunning = true;
                mMainHandler.post(mVfTick);
            }
        });
    }

    // Copies a third-size game frame into the viewfinder every 40 ms,
    // alternating between two bitmaps.
    private void viewfinderTick() {
        if (!mVfRunning) return;
        Activity activity = getActivity();
        ImageView viewfinder = mViewfinder;
        if (activity == null || viewfinder == null || !viewfinder.isShown()) {
            stopViewfinder();
            return;
        }
        View v = activity.findViewById(
            activity.getResources().getIdentifier("main_sv", "id", activity.getPackageName()));
        if (!mVfCopying && v instanceof SurfaceView && v.getWidth() > 0 && v.getHeight() > 0) {
            SurfaceView sv = (SurfaceView) v;
            if (sv.getHolder().getSurface() != null && sv.getHolder().getSurface().isValid()) {
                int w = Math.max(1, v.getWidth() / 3);
                int h = Math.max(1, v.getHeight() / 3);
                Bitmap frame = mVfFrames[mVfNext];
                if (frame == null || frame.getWidth() != w || frame.getHeight() != h) {
                    frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                    mVfFrames[mVfNext] = frame;
                }
                mVfCopying = true;
                try {
                    final Bitmap target = frame;
                    PixelCopy.request(sv, target, (result) -> {
                        mVfCopying = false;
                        if (result == PixelCopy.SUCCESS && mVfRunning && mViewfinder != null) {
                            mViewfinder.setImageBitmap(target);
                            mVfNext ^= 1;
                        }
                    }, mMainHandler);
                } catch (IllegalArgumentException e) {
                    mVfCopying = false;
                }
            }
        }
        mMainHandler.postDelayed(mVfTick, 40L);
    }

    private void stopViewfinder() {
        mVfRunning = false;
        mMainHandler.removeCallbacks(mVfTick);
        ImageView iv = mViewfinder;
        mViewfinder = null;
        if (iv != null) {
            iv.setImageDrawable(null);
            if (iv.getParent() instanceof android.view.ViewGroup) {
                ((android.view.ViewGroup) iv.getParent()).removeView(iv);
            }
        }
        mVfFrames[0] = null;
        mVfFrames[1] = null;
    }

    // setCameraPose — no-op.
    @JavascriptInterface
    public void setCameraPose(String pos, String rot) { /* no-op */ }

    @JavascriptInterface
    public String captureScreenPhoto() {
        return capturePhoto();
    }

    // capturePhoto — copy of the game SurfaceView as a JPEG data URL; "" when
    // no frame could be copied.
    @JavascriptInterface
    public String capturePhoto() {
        return toJpegDataUrl(copyGameFrame(), 0f, 0);
    }

    /**
     * Captures the game frame center-cropped to the given width/height aspect
     * ratio, with the longest edge at most 1600px.
     */
    @JavascriptInterface
    public String capturePhoneCameraPhoto(float aspectRatio) {
        return toJpegDataUrl(copyGameFrame(), aspectRatio, 1600);
    }

    private android.graphics.Bitmap copyGameFrame() {
        android.app.Activity a = getActivity();
        if (a == null) return null;
        try {
            android.view.View v = a.findViewById(
                a.getResources().getIdentifier("main_sv", "id", a.getPackageName()));
            if (!(v instanceof android.view.SurfaceView)) return null;
            android.view.SurfaceView sv = (android.view.SurfaceView) v;
            if (sv.getHolder() == null || sv.getHolder().getSurface() == null
                    || !sv.getHolder().getSurface().isValid()) return null;
            int w = sv.getWidth();
            int h = sv.getHeight();
            if (w <= 0 || h <= 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return null;
            android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888);
            java.util.concurrent.CountDownLatch latch = new java.util.concurrent.CountDownLatch(1);
            final boolean[] ok = new boolean[1];
            android.view.PixelCopy.request(sv, bmp, (result) -> {
                if (result == android.view.PixelCopy.SUCCESS) ok[0] = true;
                latch.countDown();
            }, mMainHandler);
            // Wait at most 450 ms for the copy.
            latch.await(450, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (!ok[0]) { bmp.recycle(); return null; }
            return bmp;
        } catch (Throwable t) {
            android.util.Log.e(TAG, "[CEF][CAMERA] capturePhoto failed", t);
            return null;
        }
    }

    private static String toJpegDataUrl(android.graphics.Bitmap bmp,
                                        float aspectRatio,
                                        int maximumOutputEdge) {
        if (bmp == null) return "";
        android.graphics.Bitmap sourceBitmap = bmp;
        try {
            // Center-crop to the requested width/height aspect ratio.
            if (aspectRatio > 0.05f && aspectRatio < 20.0f) {
                int frameWidth = bmp.getWidth();
                int frameHeight = bmp.getHeight();
                int requestedHeight = Math.round(frameWidth / aspectRatio);
                int cropWidth, cropHeight;
                if (requestedHeight <= frameHeight) {
                    cropWidth = frameWidth;
                    cropHeight = requestedHeight;
                } else {
                    cropHeight = frameHeight;
                    cropWidth = Math.min(frameWidth, Math.round(frameHeight * aspectRatio));
                }
                cropWidth = Math.max(1, cropWidth);
                cropHeight = Math.max(1, cropHeight);
                if (cropWidth != frameWidth || cropHeight != frameHeight) {
                    int cropX = (frameWidth - cropWidth) / 2;
                    int cropY = (frameHeight - cropHeight) / 2;
                    bmp = android.graphics.Bitmap.createBitmap(
                        bmp, cropX, cropY, cropWidth, cropHeight
                    );
                }
            }
            if (maximumOutputEdge > 0) {
                int longestSide = Math.max(bmp.getWidth(), bmp.getHeight());
                if (longestSide > maximumOutputEdge) {
                    float scale = maximumOutputEdge / (float) longestSide;
                    int outputWidth = Math.max(1, Math.round(bmp.getWidth() * scale));
                    int outputHeight = Math.max(1, Math.round(bmp.getHeight() * scale));
                    android.graphics.Bitmap scaled = android.graphics.Bitmap.createScaledBitmap(
                            bmp,
                            outputWidth,
                            outputHeight,
                            true
                    );
                    if (bmp != sourceBitmap) bmp.recycle();
                    bmp = scaled;
                }
            }
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            bmp.compress(android.graphics.Bitmap.CompressFormat.JPEG, 85, out);
            return "data:image/jpeg;base64," +
                android.util.Base64.encodeToString(out.toByteArray(), android.util.Base64.NO_WRAP);
        } catch (Throwable t) {
            android.util.Log.e(TAG, "[CEF][CAMERA] photo encode failed", t);
            return "";
        } finally {
            // Release the intermediate and the source bitmap.
            if (bmp != sourceBitmap) bmp.recycle();
            sourceBitmap.recycle();
        }
    }

    // uploadImage — uploads are not supported; the request is only logged.
    @JavascriptInterface
    public void uploadImage(String data, final String callback) {
        android.util.Log.i(TAG, "[CEF][CAMERA] uploadImage requested callback=" + String.valueOf(callback));
    }

    private void openMedia(String url) {
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager != null) {
                manager.showExternalMedia(url);
            }
        });
    }

    private static String mediaQuery(String query) {
        String safe = query == null ? "" : query.trim();
        if (safe.length() > 120) safe = safe.substring(0, 120);
        return Uri.encode(safe);
    }

    @JavascriptInterface
    public void openYoutube() {
        openMedia("https://m.youtube.com");
    }

    @JavascriptInterface
    public void openYoutubeSearch(String query) {
        openMedia("https://m.youtube.com/results?search_query=" + mediaQuery(query));
    }

    @JavascriptInterface
    public void openYoutubeVideoSearch(String query) {
        // Same as the plain YouTube search.
        openYoutubeSearch(query);
    }

    @JavascriptInterface
    public void closeYoutube() {
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager != null) manager.hideOverlay("youtube");
        });
    }

    @JavascriptInterface
    public void openSpotifyWeb() {
        openMedia("https://open.spotify.com/");
    }

    @JavascriptInterface
    public void openSpotifySearch(String query) {
        openMedia("https://open.spotify.com/search/" + mediaQuery(query));
    }

    @JavascriptInterface
    public void openTikTok() {
        openMedia("https://www.tiktok.com");
    }

    @JavascriptInterface
    public void openTikTokSearch(String query) {
        openMedia("https://www.tiktok.com/search?q=" + mediaQuery(query));
    }

    @JavascriptInterface
    public void setMediaViewport(float x, float y, float width, float height) {
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager != null) manager.setMediaViewport(x, y, width, height);
        });
    }

    // -- phone music ------------------------------------------------
    @JavascriptInterface
    public void musicPlayQueue(String jsonQueue, int index) {
        mMusic.playQueue(jsonQueue, index);
    }

    @JavascriptInterface
    public void musicTogglePlay() {
        mMusic.toggle();
    }

    @JavascriptInterface
    public void musicNext() {
        mMusic.next();
    }

    @JavascriptInterface
    public void musicPrev() {
        mMusic.previous();
    }

    @JavascriptInterface
    public void musicStop() {
        mMusic.stop();
    }

    @JavascriptInterface
    public void musicSeek(int ms) {
        mMusic.seek(ms / 1000);
    }

    @JavascriptInterface
    public void musicSetShuffle(boolean on) {
        mMusic.shuffle(on);
    }

    @JavascriptInterface
    public void musicSetRepeat(int mode) {
        mMusic.repeat(mode);
    }

    // musicPlayUrl — play one audio url directly.
    @JavascriptInterface
    public void musicPlayUrl(String url, String title) {
        mMusic.playUrl(url, title);
    }

    @JavascriptInterface
    public void musicSetVolume(int percent) {
        mMusic.volume(percent);
    }

    // musicRequestState — ask the player to report its current state.
    @JavascriptInterface
    public void musicRequestState() {
        mMusic.requestState();
    }

    // -- VSMusic source --------------------------------------------------------
    // Results are delivered back to the phone page through window.VSMusic.onResult.
    @JavascriptInterface
    public void vsMusicSearch(String requestId, String query) {
        final String id = vsMusicReqId(requestId);
        if (id == null) return;
        VsMusicSource.search(query, body -> answerVsMusic(id, body));
    }

    @JavascriptInterface
    public void vsMusicHome(String requestId, boolean retry) {
        final String id = vsMusicReqId(requestId);
        if (id == null) return;
        VsMusicSource.home(retry, body -> answerVsMusic(id, body));
    }

    @JavascriptInterface
    public void vsMusicLibrary(String requestId, boolean retry) {
        final String id = vsMusicReqId(requestId);
        if (id == null) return;
        VsMusicSource.library(retry, body -> answerVsMusic(id, body));
    }

    // Forwards the mini player state (at most 4000 chars) to the overlay manager.
    @JavascriptInterface
    public void vsMusicMini(String payload) {
        if (payload == null || payload.length() > 4000) return;
        CefOverlayManager manager = CefOverlayManager.getInstance();
        if (manager != null) manager.vsMusicMini(payload);
    }

    private static String vsMusicReqId(String requestId) {
        return requestId != null && requestId.matches("[A-Za-z0-9_-]{1,32}")
            ? requestId : null;
    }

    private void answerVsMusic(String requestId, String body) {
        final String script = "window.VSMusic&&window.VSMusic.onResult("
            + VsMusicSource.jsString(requestId) + ","
            + VsMusicSource.jsString(body) + ");";
        mMainHandler.post(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager != null && manager.getWebView("phone") != null) {
                manager.evaluateJavascript("phone", script);
            }
        });
    }

    // -- Boombox ---------------------------------------------------------------
    @JavascriptInterface
    public String btGetState() {
        return "{\"enabled\":" + sBtEnabled + ",\"connected\":false,\"owner\":-1,"
            + "\"volume\":50,\"boxes\":[]}";
    }

    @JavascriptInterface public void btSetEnabled(boolean on) { sBtEnabled = on; }

    // btConnect / btPlaceBoombox — both send /boombox; btDisconnect does nothing.
    @JavascriptInterface public void btConnect() { dispatchCommand("/boombox"); }
    @JavascriptInterface public void btDisconnect() { }
    @JavascriptInterface public void btPlaceBoombox() { dispatchCommand("/boombox"); }

    // ── Loading screen ────────────────────────
    // skipLoading — hide the runtime-loading overlay.
    @JavascriptInterface
    public void skipLoading() {
        runOnUi(() -> {
            CefOverlayManager manager = CefOverlayManager.getInstance();
            if (manager != null) manager.hideRuntimeLoading("skip");
        });
    }

    // Lobby music mute flag.
    @JavascriptInterface
    public boolean isLobbyMusicMuted() {
        SharedPreferences prefs = getActivity().getSharedPreferences("com.meldarex.mobile", android.content.Context.MODE_PRIVATE);
        return prefs.getBoolean("lobby_music_muted", false);
    }

    @JavascriptInterface
    public void setLobbyMusicMuted(boolean muted) {
        SharedPreferences prefs = getActivity().getSharedPreferences("com.meldarex.mobile", android.content.Context.MODE_PRIVATE);
        prefs.edit().putBoolean("lobby_music_muted", muted).apply();
    }

    // Lobby music volume in percent.
    @JavascriptInterface
    public int getLobbyMusicVolume() {
        return getActivity().getSharedPreferences("com.meldarex.mobile",
                android.content.Context.MODE_PRIVATE).getInt("lobby_music_volume", 60);
    }

    @JavascriptInterface
    public void setLobbyMusicVolume(int percent) {
        getActivity().getSharedPreferences("com.meldarex.mobile", android.content.Context.MODE_PRIVATE)
                .edit().putInt("lobby_music_volume", clamp(percent, 0, 100)).apply();
    }

    // hasLoadingVideo — whether the runtime-loading video is active.
    @JavascriptInterface
    public boolean hasLoadingVideo() {
        CefOverlayManager manager = CefOverlayManager.getInstance();
        return manager != null && manager.isRuntimeLoadingVideoActive();
    }

    // shareAppLog — log sharing is not supported; returns an empty url.
    @JavascriptInterface
    public String shareAppLog() {
        return "";
    }

    @JavascriptInterface
    public String clearAppLogs() {
        // nothing to delete
        return "{\"success\":true}";
    }

    // playFromLobby — dismiss the loading cover.
    @JavascriptInterface
    public void playFromLobby() {
        skipLoading();
    }

    // setAuthTicket — persist the trimmed, lower-cased ticket.
    @JavascriptInterface
    public void setAuthTicket(String ticket) {
        android.app.Activity a = getActivity();
        if (a == null || ticket == null || ticket.trim().isEmpty()) return;
        a.getSharedPreferences("vice_auth_prefs", android.content.Context.MODE_PRIVATE)
            .edit()
            .putString(
                "last_auth_ticket",
                ticket.trim().toLowerCase(Locale.ROOT)
            )
            .apply();
    }

    @JavascriptInterface
    public String getAuthTicket() {
        return ViceLobbyActivity.getAuthTicket(getActivity());
    }

    // playWithGoogle — persist ticket and nickname, then dismiss the loading cover.
    @JavascriptInterface
    public void playWithGoogle(String ticket, String nickname) {
        setAuthTicket(ticket);
        if (nickname != null && nickname.length() >= 3) saveLobbyNickname(nickname);
        skipLoading();
    }

    // requestGoogleSignIn — no sign-in provider; no-op.
    @JavascriptInterface
    public void requestGoogleSignIn() {
        // no-op
    }

    // logUiError — writes UI errors to logcat only.
    @JavascriptInterface
    public void logUiError(String message) {
        android.util.Log.e("CEF-UI", message == null ? "null" : message);
    }

    // playUiSound — plays a UI sound; unknown ids are only logged.
    @JavascriptInterface
    public void playUiSound(int soundId) {
        if (!com.wellalin.online.gui.manager.RadioSounds.playUiKind(soundId)) {
            android.util.Log.d(TAG, "[Bridge] playUiSound: " + soundId);
        }
    }

    // quitGame — call exitGame() on the activity if it has one, otherwise finish it.
    @JavascriptInterface
    public void quitGame() {
        runOnUi(() -> {
            android.app.Activity a = getActivity();
            if (a != null) {
                try {
                    a.getClass().getMethod("exitGame").invoke(a);
                } catch (Throwable ignored) {
                    a.finish();
                }
            }
        });
    }

    // mensagem — shows a toast confirming the bridge is active.
    @JavascriptInterface
    public void mensagem() {
        runOnUi(() -> {
            android.app.Activity a = getActivity();
            if (a != null) Toast.makeText(a, "Bridge ativa no runtime.", Toast.LENGTH_SHORT).show();
        });
    }
}
