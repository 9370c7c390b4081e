package com.wellalin.online.gui.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.PointerIcon;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.wellalin.online.gui.bridge.RuntimeOverlayBridge;
import com.wellalin.online.gui.keybinds.KeybindsMenu;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hardware keyboard shortcuts for app actions (chat, menus, vehicle keys, voice). The bindings are edited
 * from the keybinds menu and saved to SAMP/vs_appkeys.json.
 *
 * Keys the game holds down are tracked, so they can be force-released when another screen takes the
 * keyboard, the window loses focus, the activity pauses, or a key stays down without key repeat.
 * While a hardware mouse is connected, the mouse pointer is hidden during gameplay.
 */
public final class VsKeys {
    private VsKeys() {}

    private static final String TAG = "VsKeys";
    private static final int VERSION = 1;
    /** At most this many keys per action. */
    private static final int MAX_KEYS = 2;

    // ===== actions =====
    // Indices into IDS / LABELS / DEFAULTS.
    private static final int A_CHAT = 0;
    private static final int A_ESCAPE = 1;
    private static final int A_HELP = 2;
    private static final int A_ENTER = 3;
    private static final int A_PASSENGER = 4;
    private static final int A_YES = 5;
    private static final int A_NO = 6;
    private static final int A_H = 7;
    private static final int A_INVENTORY = 8;
    private static final int A_MAP = 9;
    private static final int A_PHONE = 10;
    private static final int A_RADIAL = 11;
    private static final int A_SCOREBOARD = 12;
    private static final int A_VOICE = 13;
    private static final int A_RADIO = 14;
    private static final int A_LOCK = 15;
    private static final int A_WEAPONS = 16;
    private static final int A_EMOTE = 17;

    /** File id of each action. */
    public static final String[] IDS = {
            "chat", "escape", "help", "enter_vehicle", "passenger",
            "yes", "no", "h_key",
            "inventory", "map", "phone", "radial", "scoreboard",
            "voice", "radio", "lock", "weapon_wheel", "emote",
    };
    /** The label the settings page shows for each action. */
    public static final String[] LABELS = {
            "Buka chat", "Tutup menu / Menu jeda", "Daftar tombol (halaman ini)",
            "Masuk / keluar kendaraan (sopir)", "Masuk sebagai penumpang",
            "Tombol Y (KEY_YES)", "Tombol N (KEY_NO)", "Tombol H (di kendaraan: klakson)",
            "Inventaris", "Peta", "Ponsel", "Menu radial", "Daftar pemain (scoreboard)",
            "Bicara (voice, tahan)", "Mikrofon radio (nyala / mati)", "Kunci kendaraan",
            "Roda senjata", "Menu emote",
    };
    /** Default keys (Android KeyEvent codes); empty means unbound by default. */
    private static final int[][] DEFAULTS = {
            /* chat        */ {KeyEvent.KEYCODE_T, KeyEvent.KEYCODE_F6},
            /* escape      */ {KeyEvent.KEYCODE_ESCAPE},
            /* help        */ {KeyEvent.KEYCODE_F1},
            /* enter       */ {KeyEvent.KEYCODE_F, KeyEvent.KEYCODE_ENTER},
            /* passenger   */ {KeyEvent.KEYCODE_G},
            /* yes         */ {KeyEvent.KEYCODE_Y},
            /* no          */ {KeyEvent.KEYCODE_N},
            /* h           */ {KeyEvent.KEYCODE_H},
            /* inventory   */ {KeyEvent.KEYCODE_I},
            /* map         */ {KeyEvent.KEYCODE_M},
            /* phone       */ {KeyEvent.KEYCODE_P},
            /* radial      */ {KeyEvent.KEYCODE_B},
            /* scoreboard  */ {KeyEvent.KEYCODE_TAB},
            /* voice       */ {KeyEvent.KEYCODE_V},
            /* radio       */ {KeyEvent.KEYCODE_X},
            /* lock        */ {KeyEvent.KEYCODE_L},
            /* weapon wheel */ {},
            /* emote       */ {},
    };

    /** GTA action id of entering a vehicle, looked up with KeybindsMenu.gtaKeyOf. */
    private static final int GTA_ENTER_CAR = 5;
    /** GTA action id of the horn, looked up with KeybindsMenu.gtaKeyOf. */
    private static final int GTA_HORN = 11;
    /** An injected key stays down at least this long. */
    private static final long MIN_TAP_MS = 120;

    // ===== state =====
    private static boolean sLoaded;
    /** Master switch of all app keys; off means every key goes to the game unchanged. */
    private static boolean sEnabled = true;
    /** Keys per action. Empty means unbound. */
    private static final int[][] sKeys = new int[IDS.length][];
    /** Android key to action id. Built from sKeys after load/edit. */
    private static final HashMap<Integer, Integer> sByKey = new HashMap<>();
    /** Keys currently claimed → the action it fired (negative: claimed, nothing to release on UP). */
    private static final HashMap<Integer, Integer> sHeld = new HashMap<>();
    /** Active injections: physical key → the Android key injected into the game for it. */
    private static final HashMap<Integer, Integer> sInjected = new HashMap<>();
    /** When each injection went down, so the UP waits the minimum hold. */
    private static final HashMap<Integer, Long> sInjectedAt = new HashMap<>();
    /** Keys the game holds down, for the watchdog: Android key to time the key went down. */
    private static final HashMap<Integer, Long> sGameDown = new HashMap<>();

    private static Activity sActivity;
    private static Method sKeyEvent;
    private static final Handler sMain = new Handler(Looper.getMainLooper());
    /** Rebinding capture: the next hardware key goes here and does nothing else. */
    private static Capture sCapture;
    /** Last event handled; the same event seen again gets the same answer. */
    private static KeyEvent sLastEvent;
    private static long sLastTime;
    private static int sLastCode;
    private static int sLastAction;
    private static int sLastRepeat;
    private static boolean sLastResult;
    /** The screens open in the Flutter UI ("" while none is up). */
    private static volatile String sFlutterScreens = "";

    /** Receives the key pressed while rebinding; Esc is reported as -1. */
    public interface Capture { void onKey(int androidKeyCode); }

    // ===== install =====

    public static void install(Activity activity) {
        if (activity == null) return;
        sActivity = activity;
        load();
        applyNative();
        installReleaseHooks(activity);
        installPointerHide(activity);
        // A keyboard already attached at start is reported by the configuration.
        try {
            android.content.res.Configuration configuration = activity.getResources().getConfiguration();
            if (configuration.keyboard == android.content.res.Configuration.KEYBOARD_QWERTY) {
                realKeyboard("configuration qwerty");
            }
        } catch (Throwable ignored) {}
    }

    // ===== let the game accept the real keyboard =====

    private static boolean sRealKbdSent;

    private static void realKeyboard(String origin) {
        // sRealKbdSent is set only after the native call returns. While the native part is
        // missing, each keyboard DOWN tries again.
        if (sRealKbdSent) return;
        try {
            nativeRealKeyboard();
            sRealKbdSent = true;
            Log.i(TAG, "[KEYS] real keyboard (" + origin + "): the game's keyboard device allowed");
        } catch (Throwable t) { /* native part missing: nothing to enable */ }
    }

    /** Does this event come from a real (non-virtual) keyboard, and is it not a system or media key? */
    private static boolean realKeyboardKey(KeyEvent event) {
        if (!fromKeyboard(event)) return false;
        // Keys typed on the soft keyboard never unlock the real-keyboard path.
        if ((event.getFlags() & KeyEvent.FLAG_SOFT_KEYBOARD) != 0) return false; // from the soft keyboard
        InputDevice device = event.getDevice();
        if (device == null || device.isVirtual()) return false;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HOME: case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_VOLUME_UP: case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_POWER: case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_HEADSETHOOK: case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_MENU: case KeyEvent.KEYCODE_NOTIFICATION:
            case KeyEvent.KEYCODE_SEARCH: case KeyEvent.KEYCODE_MUTE:
            case KeyEvent.KEYCODE_VOLUME_MUTE: case KeyEvent.KEYCODE_APP_SWITCH:
            case KeyEvent.KEYCODE_ASSIST: case KeyEvent.KEYCODE_SLEEP:
            case KeyEvent.KEYCODE_WAKEUP: case KeyEvent.KEYCODE_VOICE_ASSIST:
                return false; // system keys are not keyboard input for the game
            default:
                // media keys (play/pause … fast forward) neither
                return event.getKeyCode() < KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                        || event.getKeyCode() > KeyEvent.KEYCODE_MEDIA_FAST_FORWARD;
        }
    }

    private static boolean sHooksInstalled;
    /** The activity whose window has the focus listener. */
    private static Activity sFocusActivity;

    /** Release the game's keys when the window loses focus or the activity pauses. */
    private static void installReleaseHooks(Activity activity) {
        // The focus listener is added to each new activity's window. The pause callback is
        // installed once and compares against the current sActivity.
        if (sFocusActivity != activity) {
            sFocusActivity = activity;
            try {
                activity.getWindow().getDecorView().getViewTreeObserver().addOnWindowFocusChangeListener(hasFocus -> {
                    if (!hasFocus) releaseGameKeys("window focus lost");
                });
            } catch (Throwable t) {
                Log.w(TAG, "[KEYS] focus watch: " + t);
            }
        }
        if (sHooksInstalled) return;
        sHooksInstalled = true;
        try {
            activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override public void onActivityPaused(Activity paused) {
                    if (paused == sActivity) releaseGameKeys("pause");
                }
                @Override public void onActivityStopped(Activity a) {}
                @Override public void onActivityDestroyed(Activity a) {}
                @Override public void onActivityCreated(Activity a, Bundle state) {}
                @Override public void onActivityStarted(Activity a) {}
                @Override public void onActivityResumed(Activity a) {}
                @Override public void onActivitySaveInstanceState(Activity a, Bundle state) {}
            });
        } catch (Throwable t) {
            Log.w(TAG, "[KEYS] lifecycle watch: " + t);
        }
    }

    // ===== release keys the game holds down =====

    /** A key held this long without key repeat is released. */
    private static final long STUCK_MS = 10_000;
    /** While the keyboard is covered, a game key older than this is released. */
    private static final long COVERED_STALE_MS = 1500;

    /**
     * Watchdog, runs while the game holds any key. When something else takes the keyboard, all game keys
     * are released once; while it stays covered, keys older than COVERED_STALE_MS are released. Without
     * cover, keys held longer than STUCK_MS without any key repeat are released.
     */
    private static final Runnable sWatch = new Runnable() {
        @Override public void run() {
            // Cleared first, so the watchSoon call at the end of run can post the next check.
            sWatchPosted = false;
            try {
                if (sGameDown.isEmpty()) {
                    sCovered = false;
                } else {
                    long now = SystemClock.uptimeMillis();
                    String takenBy = coverReason();
                    // sCovered makes the full release happen once, when the cover starts. Later
                    // ticks under the same cover release only keys older than COVERED_STALE_MS.
                    if (takenBy != null && !sCovered) {
                        // just covered: release everything the game holds
                        sCovered = true;
                        releaseGameKeys(takenBy);
                    } else if (takenBy != null) {
                        // still covered: release keys that went down a while ago
                        for (Map.Entry<Integer, Long> e : new HashMap<>(sGameDown).entrySet()) {
                            if (now - e.getValue() > COVERED_STALE_MS) {
                                gameUp(sActivity, e.getKey(), takenBy + ", no repeat");
                            }
                        }
                    } else {
                        sCovered = false;
                        // Stuck keys are released only after 10 s with no key repeat from any key.
                        // After that, each key that went down more than 10 s ago is released.
                        if (now - sLastRepeatMs > STUCK_MS) {
                            for (Map.Entry<Integer, Long> e : new HashMap<>(sGameDown).entrySet()) {
                                if (now - e.getValue() > STUCK_MS) {
                                    gameUp(sActivity, e.getKey(), "held 10 s without key repeat");
                                }
                            }
                        }
                    }
                }
            } catch (Throwable t) {
                Log.w(TAG, "[KEYS] watchdog: " + t);
            }
            // The watchdog stops once no game key is held, and onGameKey or inject starts it
            // again. sCovered was reset above in that case.
            if (!sGameDown.isEmpty()) watchSoon();
        }
    };

    /**
     * Why something other than the game has the keyboard, or null when the game has it: typing, an open
     * Flutter screen, the keybinds menu, or a HUD UI that blocks the keyboard.
     */
    private static boolean sCovered;
    private static String coverReason() {
        Activity a = sActivity;
        // The checks run in order, and the first that applies gives the reason string used in the
        // logs.
        if (a == null) return null;
        if (typing(a)) return "typing";
        if (!sFlutterScreens.isEmpty()) return "screen " + sFlutterScreens;
        if (KeybindsMenu.isShowing()) return "keybinds";
        CefOverlayManager cef = CefOverlayManager.getInstance();
        String ui = cef != null ? cef.keyboardUiBlock() : null;
        return ui != null ? "ui " + ui : null;
    }

    private static boolean sWatchPosted;
    private static void watchSoon() {
        if (sWatchPosted) return;
        sWatchPosted = true;
        // Posted at most once at a time, one second ahead.
        sMain.postDelayed(sWatch, 1000);
    }

    /** Remember every game key going down or up. */
    public static void onGameKey(int action, int androidCode) {
        try {
            if (action == KeyEvent.ACTION_DOWN) {
                sGameDown.put(androidCode, SystemClock.uptimeMillis());
                watchSoon();
            } else if (action == KeyEvent.ACTION_UP) {
                sGameDown.remove(androidCode);
            }
        } catch (Throwable ignored) {}
    }

    /** Release every key the game holds. Safe to call any time. */
    public static void releaseGameKeys(String why) {
        try {
            if (sGameDown.isEmpty()) return;
            Activity a = sActivity;
            for (int code : new ArrayList<>(sGameDown.keySet())) {
                gameUp(a, code, why);
            }
            // Clearing the injection maps makes a later physical UP find nothing in release().
            // sHeld is kept, so that UP is still consumed and does not reach the game.
            sInjected.clear();
            sInjectedAt.clear();
        } catch (Throwable t) {
            Log.w(TAG, "[KEYS] release failed: " + t);
        }
    }

    private static void gameUp(Activity a, int code, String why) {
        sGameDown.remove(code);
        // The key leaves sGameDown even when no activity is known or delivery fails, so it is not
        // retried.
        boolean sent = a != null && deliver(a, KeyEvent.ACTION_UP, code);
        Log.i(TAG, "[KEYS] forced release " + keyName(code) + " (" + why + ")"
                + (sent ? "" : ": not delivered"));
    }

    /** Does the game view have the keys (no focus, or focus on a SurfaceView)? */
    private static boolean gameHasKeys(Activity a) {
        View focus = a.getCurrentFocus();
        return focus == null || focus instanceof SurfaceView;
    }

    // ===== Flutter screen reporting =====

    /** Which Flutter screens are in the foreground now ("" = none). */
    static void onFlutterScreens(String screens) {
        // null becomes "" so isEmpty checks elsewhere need no null test.
        sFlutterScreens = screens == null ? "" : screens.trim();
        if (!sFlutterScreens.isEmpty()) {
            releaseGameKeys("screen " + sFlutterScreens);
        }
        // updatePointer works on views, so it is posted to the main looper rather than called
        // here.
        sMain.post(VsKeys::updatePointer);
    }

    // ===== server /cursor =====

    /** The server asked to keep the mouse arrow on screen (`/cursor`). */
    private static volatile boolean sCursorMode;
    private static volatile long sCursorModeMs;
    /** The server's cursor request lapses after fifteen minutes. */
    private static final long CURSOR_MODE_MS = 15 * 60_000L;

    /** Watch the server's chat messages for the cursor on/off notice and remember the requested mode. */
    static void onServerChat(String text) {
        // Only messages containing "Kursor " are looked at, and only the two phrases below change
        // the mode.
        int at = text == null ? -1 : text.indexOf("Kursor ");
        if (at < 0) return;
        boolean on;
        if (text.contains("Kursor muncul")) on = true;
        else if (text.contains("Kursor disembunyikan")) on = false;
        else return;
        sCursorMode = on;
        // The mode lapses CURSOR_MODE_MS after this time. For example, a request at 60 000 ms
        // stops keeping the arrow visible at 960 000 ms.
        sCursorModeMs = SystemClock.uptimeMillis();
        Log.i(TAG, "[KEYS] server /cursor " + (on ? "on: mouse arrow kept on screen" : "off"));
        sMain.post(VsKeys::updatePointer);
    }

    // ===== mouse pointer hiding =====

    /** Transparent view over the content that reports mouse hovers. */
    private static View sHoverView;
    /** Time of the last mouse hover over our window. */
    private static volatile long sLastHoverMs;
    /** A hardware mouse is connected. */
    private static boolean sMouse;
    /** The pointer icon is currently replaced by the null icon. */
    private static boolean sPointerHidden;
    private static PointerIcon sNullIcon;
    private static boolean sPointerTick;
    /** When `pointer_show` exists in the external files dir, the pointer is never hidden. Rechecked every 5 s. */
    private static boolean sPointerShowFile;
    private static long sPointerFileCheckMs;

    /** Pointer tick period. */
    private static final long POINTER_TICK_MS = 750;
    /** The pointer hides once the mouse has not hovered for this long. */
    private static final long POINTER_IDLE_MS = 2500;
    private static final Runnable sPointerRun = new Runnable() {
        @Override public void run() {
            updatePointer();
            sMain.postDelayed(this, POINTER_TICK_MS);
        }
    };

    /** Watch for mouse devices and start the pointer tick. */
    private static void installPointerHide(Activity activity) {
        // sPointerTick is set only after setup succeeds, so a failed setup is tried again on the
        // next install.
        if (sPointerTick) return;
        try {
            InputManager im = (InputManager) activity.getSystemService(Context.INPUT_SERVICE);
            sMouse = mouseConnected(im);
            if (im != null) {
                im.registerInputDeviceListener(new InputManager.InputDeviceListener() {
                    @Override public void onInputDeviceAdded(int id) { sMouse = mouseConnected(im); updatePointer(); }
                    @Override public void onInputDeviceRemoved(int id) { sMouse = mouseConnected(im); updatePointer(); }
                    @Override public void onInputDeviceChanged(int id) { sMouse = mouseConnected(im); updatePointer(); }
                }, sMain);
            }
            sPointerTick = true;
            sMain.postDelayed(sPointerRun, POINTER_TICK_MS);
            Log.i(TAG, "[KEYS] mouse pointer hide in gameplay ready (mouse " + sMouse + ")");
        } catch (Throwable t) {
            Log.w(TAG, "[KEYS] mouse pointer hide: " + t);
        }
    }

    /** Is a non-virtual mouse among the connected devices? */
    private static boolean mouseConnected(InputManager im) {
        if (im == null) return false;
        try {
            for (int id : im.getInputDeviceIds()) {
                InputDevice d = im.getInputDevice(id);
                // A device counts only when it has every bit of SOURCE_MOUSE.
                if (d != null && !d.isVirtual()
                        && (d.getSources() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE) return true;
            }
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * Hide the pointer in gameplay: a mouse is connected, no `pointer_show` file, the window has focus,
     * nothing covers the game, the mouse has been idle, and the server has not asked for the cursor.
     * Otherwise the pointer is shown again.
     */
    private static void updatePointer() {
        Activity a = sActivity;
        if (a == null) return;
        // With no mouse and the pointer not hidden there is nothing to hide or restore.
        if (!sMouse && !sPointerHidden) return;
        try {
            long now = SystemClock.uptimeMillis();
            // The pointer_show file is looked up at most once every 5 s.
            if (now - sPointerFileCheckMs > 5_000) {
                sPointerFileCheckMs = now;
                File dir = a.getExternalFilesDir(null);
                sPointerShowFile = dir != null && new File(dir, "pointer_show").exists();
            }
            if (sMouse) ensureHoverView(a);
            boolean hide = sMouse && !sPointerShowFile && a.hasWindowFocus() && coverReason() == null
                    && now - sLastHoverMs > POINTER_IDLE_MS
                    && !(sCursorMode && now - sCursorModeMs < CURSOR_MODE_MS);
            // Shown and nothing hidden: the view tree is left alone.
            if (!hide && !sPointerHidden) return;
            View root = a.getWindow().getDecorView();
            if (hide && sNullIcon == null) sNullIcon = PointerIcon.getSystemIcon(a, PointerIcon.TYPE_NULL);
            // While hidden, this runs on every tick so views added since also get the null icon. A
            // null icon puts back the default pointer.
            applyPointerIcon(root, hide ? sNullIcon : null);
            if (hide != sPointerHidden) {
                sPointerHidden = hide;
                // coverReason can be null here when the pointer is shown because of recent
                // hovering, no focus or the cursor mode.
                Log.i(TAG, "[KEYS] mouse pointer " + (hide ? "hidden (gameplay)" : "shown (" + coverReason() + ")"));
            }
        } catch (Throwable t) {
            Log.w(TAG, "[KEYS] mouse pointer: " + t);
        }
    }

    /** Set the icon on the whole view tree where it differs. */
    private static void applyPointerIcon(View view, PointerIcon icon) {
        if (view == null) return;
        // Icons are compared by reference, and the same cached icon is used each time, so views
        // already set are skipped.
        if (view.getPointerIcon() != icon) view.setPointerIcon(icon);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) applyPointerIcon(group.getChildAt(i), icon);
        }
    }

    /** Transparent view over the whole content; only the hover signal is of interest. Idempotent per activity. */
    private static void ensureHoverView(Activity activity) {
        // A new view is added when the activity changed or the old view was detached.
        if (sHoverView != null && sHoverView.getContext() == activity && sHoverView.getParent() != null) return;
        try {
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            if (content == null) return; // retried on the next tick
            if (sHoverView != null && sHoverView.getParent() instanceof ViewGroup) {
                ((ViewGroup) sHoverView.getParent()).removeView(sHoverView);
            }
            View view = new View(activity);
            view.setClickable(false);
            view.setFocusable(false);
            view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            view.setOnHoverListener((v, event) -> {
                if (event.isFromSource(InputDevice.SOURCE_MOUSE)) {
                    sLastHoverMs = SystemClock.uptimeMillis();
                    if (sPointerHidden) sMain.post(VsKeys::updatePointer);
                }
                return false; // pure signal: do not consume
            });
            content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // keep it above its siblings
            view.setTranslationZ(100000f);
            sHoverView = view;
        } catch (Throwable t) {
            Log.w(TAG, "[KEYS] hover watch: " + t);
        }
    }

    // ===== entry point =====

    /** Handle a hardware key. Returns true when the event is consumed. */
    public static boolean onKey(Activity activity, KeyEvent event) {
        if (event == null || activity == null) return false;
        // The same event may arrive twice; it gets the same answer.
        if (event == sLastEvent && event.getEventTime() == sLastTime
                && event.getKeyCode() == sLastCode && event.getAction() == sLastAction
                && event.getRepeatCount() == sLastRepeat) {
            // A hit needs the very same KeyEvent object and the same time, code, action and repeat
            // count. A recycled object carrying new values does not match.
            return sLastResult;
        }
        boolean result = false;
        try {
            // On a new activity the bindings load only if they never loaded, which needs an
            // activity for the file location.
            if (sActivity != activity) { // activity change (relaunch)
                sActivity = activity;
                if (!sLoaded) load();
            }
            // The native unlock is sent once, on the first DOWN from a real, non-system keyboard
            // key.
            if (!sRealKbdSent && event.getAction() == KeyEvent.ACTION_DOWN && realKeyboardKey(event)) {
                realKeyboard("key " + event.getKeyCode() + " from "
                        + (event.getDevice() != null ? event.getDevice().getName() : "?"));
            }
            result = handle(activity, event);
        } catch (Throwable t) {
            Log.w(TAG, "[KEYS] key " + event.getKeyCode() + " failed", t);
        }
        // This is recorded even when handle threw (result stays false). A repeat delivery of the
        // same event object then gets false again without running handle a second time.
        sLastEvent = event;
        sLastTime = event.getEventTime();
        sLastCode = event.getKeyCode();
        sLastAction = event.getAction();
        sLastRepeat = event.getRepeatCount();
        sLastResult = result;
        return result;
    }

    private static long sLastRepeatMs;

    private static boolean handle(Activity activity, KeyEvent event) {
        int code = event.getKeyCode();
        int action = event.getAction();

        // ACTION_MULTIPLE is consumed only for keys this class has claimed. Everything else goes
        // to the default handling.
        if (action == KeyEvent.ACTION_MULTIPLE) return sHeld.containsKey(code);

        // Any repeating key counts, claimed or not, and also keys the game is not tracking. While
        // any key auto-repeats, the stuck-key release in sWatch waits for every held game key.
        if (event.getRepeatCount() > 0) sLastRepeatMs = SystemClock.uptimeMillis();

        if (action == KeyEvent.ACTION_UP) {
            // The game's key goes up while another view has the keys: release it in the game.
            if (sGameDown.containsKey(code) && !gameHasKeys(activity)) {
                gameUp(activity, code, "up while another view has the keys");
            }
            Integer claim = sHeld.remove(code);
            if (claim == null) return false; // never claimed: through as normal
            // A negative claim (-2) only swallows the UP. Only a claim of 0 or more has an action
            // to end.
            if (claim >= 0) release(activity, claim, code);
            return true;
        }

        if (action != KeyEvent.ACTION_DOWN) return false;

        // Auto-repeat: a claimed key stays ours, an unclaimed one passes through.
        if (event.getRepeatCount() > 0) return sHeld.containsKey(code);
        // A DOWN on a key that is still claimed means its UP never arrived. The earlier action is
        // ended first, so a held voice key or injected key does not stay down.
        Integer claimed = sHeld.remove(code);
        if (claimed != null && claimed >= 0) release(activity, claimed, code);

        if (!fromKeyboard(event)) return false;
        // sNativeSent becomes true only when the native call did not throw. Until then every
        // keyboard DOWN retries the push.
        if (!sNativeSent && sLoaded) applyNative();

        // Rebinding in the keybinds menu: the key becomes the binding, Esc is reported as -1.
        if (sCapture != null && KeybindsMenu.isShowing()) {
            if (code == KeyEvent.KEYCODE_BACK || code == KeyEvent.KEYCODE_HOME
                    || code == KeyEvent.KEYCODE_POWER) return false;
            Capture capture = sCapture;
            sCapture = null;
            // The captured key is claimed with -2, so its UP is also swallowed and never reaches
            // the game.
            sHeld.put(code, -2);
            capture.onKey(code == KeyEvent.KEYCODE_ESCAPE ? -1 : code);
            return true;
        }
        // A capture armed while the keybinds menu is closed is dropped on the next keyboard DOWN.
        sCapture = null; // stale capture
        if (!sLoaded) load();

        // A text field has the keys: the game must not hold any.
        if (typing(activity)) {
            releaseGameKeys("typing");
            return false;
        }
        if (!sEnabled) return false;

        // Back from a physical keyboard acts as Esc.
        boolean escape = code == KeyEvent.KEYCODE_BACK;
        Integer binding = sByKey.get(code);
        if (escape) {
            // Back counts as Esc only from a real alphabetic keyboard. Back from other devices
            // keeps its system meaning, and Back can never be bound (see bindable).
            if (!physicalKeyboard(event)) return false;
            binding = A_ESCAPE;
        }
        if (binding == null) return false;
        int action2 = binding;

        // Open keybinds menu: only Esc and the help key act, and they close it.
        if (KeybindsMenu.isShowing()) {
            // While the keybinds menu is open, every other binding falls through to normal
            // handling.
            if (action2 != A_ESCAPE && action2 != A_HELP) return false;
            KeybindsMenu.escapeKey();
            sHeld.put(code, -2);
            return true;
        }
        if (action2 == A_ESCAPE) return escape(activity, code, escape);

        CefOverlayManager m = CefOverlayManager.getInstance();
        String screens = sFlutterScreens;
        String hud = m != null ? m.keyboardUiBlock() : null;

        // Toggle pressed while its own screen is open: close it.
        if (closesOwnScreen(action2, screens, hud, m)) {
            sHeld.put(code, -2);
            return true;
        }
        // Any other open screen or blocking HUD UI keeps the key.
        if (!screens.isEmpty() || hud != null) return false;

        if (m == null) return false;
        if (!run(activity, m, action2, code)) return false;
        // The action index is stored as the claim, so the matching UP can end it through
        // release().
        sHeld.put(code, action2);
        return true;
    }

    /** Execute the action. Returns true when the event was handled. */
    private static boolean run(Activity activity, CefOverlayManager m, int action, int code) {
        switch (action) {
            case A_CHAT:
                m.openChatInputFromButton();
                return true;
            case A_HELP:
                KeybindsMenu.openApp(activity);
                return true;
            case A_ENTER:
                // With no GTA mapping for entering a vehicle, Tab is injected.
                return inject(activity, code, GTA_ENTER_CAR, KeyEvent.KEYCODE_TAB);
            case A_PASSENGER:
                m.sendActionButtonSafely(15);
                return true;
            case A_YES:
                m.sendActionButtonSafely(1);
                return true;
            case A_NO:
                m.sendActionButtonSafely(14);
                return true;
            case A_H: {
                // Horn injection when the local state bits allow it; otherwise the H action button.
                int st = localState();
                // The horn is injected only when bit 31 and bit 0 of the local state are set and
                // bit 1 is clear. When the native side is missing, localState is 0, so H always
                // falls back to action button 13.
                if ((st & 0x8000_0000) != 0 && (st & 1) != 0 && (st & 2) == 0
                        && inject(activity, code, GTA_HORN, KeyEvent.KEYCODE_V)) {
                    return true;
                }
                m.sendActionButtonSafely(13);
                return true;
            }
            case A_INVENTORY:
                if (!m.keyboardBridge("openInventory")) {
                    m.showOverlay("inventory", true);
                    RuntimeOverlayBridge.dispatchCommand("/inv");
                }
                return true;
            case A_MAP:
                m.toggleMapPanel();
                return true;
            case A_PHONE:
                if (!m.keyboardBridge("openPhone")) {
                    m.showPhoneOverlay();
                    RuntimeOverlayBridge.dispatchCommand("/phone");
                }
                return true;
            case A_RADIAL:
                m.collapseHudShortcutMenu();
                m.showRadialOverlay();
                return true;
            case A_SCOREBOARD:
                m.openScoreboard();
                return true;
            case A_VOICE:
                // The push-to-talk stays on until the key's UP reaches release() with A_VOICE.
                VoicePtt.keyVoice(true); // held: released on KEY_UP
                return true;
            case A_RADIO:
                VoicePtt.keyRadio();
                return true;
            case A_LOCK:
                m.dispatchVehicleLockButton();
                return true;
            case A_WEAPONS:
                m.toggleWeaponWheelOverlay();
                return true;
            case A_EMOTE:
                m.openClientEmotes();
                return true;
            default:
                return false;
        }
    }

    /** KEY_UP side: end whatever belongs to the key. */
    private static void release(Activity activity, int action, int code) {
        if (action == A_VOICE) {
            VoicePtt.keyVoice(false);
            return;
        }
        Integer injected = sInjected.remove(code);
        Long since = sInjectedAt.remove(code);
        if (injected == null) return; // nothing was injected for this key

        // Keep the injected key down for at least MIN_TAP_MS.
        long after = since != null ? Math.max(0, MIN_TAP_MS - (SystemClock.uptimeMillis() - since)) : 0;
        sMain.postDelayed(() -> {
            // The watchdog or releaseGameKeys may already have sent this UP and dropped the key
            // from sGameDown. Checking first keeps the game from getting a second UP.
            if (!sGameDown.containsKey(injected)) return; // already released
            sGameDown.remove(injected);
            deliver(activity, KeyEvent.ACTION_UP, injected);
            Log.i(TAG, "[KEYS] inject up " + keyName(injected) + " (for " + keyName(code) + ")");
        }, after);
    }

    // ===== escape handling =====

    private static boolean escape(Activity activity, int code, boolean backKey) {
        CefOverlayManager m = CefOverlayManager.getInstance();
        // A Flutter screen is open: Esc goes to the Flutter UI.
        if (!sFlutterScreens.isEmpty()) {
            FlutterUiPort p = FlutterUiPort.peek();
            if (p == null) return false;
            p.keyCall("vsKeyEscape", null, result -> {
                // A result of 1 means the Flutter UI handled Esc. A negative result clears the
                // local screen list, so the next Esc takes the map or pause-menu path.
                if (result == 1) return; // taken by the Flutter UI
                Log.i(TAG, "[KEYS] Esc not taken by the Flutter UI (" + result + ")");
                if (result < 0) sFlutterScreens = "";
            });
            // The claim is made before the asynchronous result arrives, so Esc's UP is swallowed
            // either way.
            sHeld.put(code, -2);
            return true;
        }
        if (m == null) return false;
        // Map open: Esc closes it.
        if (m.keyboardMapOpen()) {
            m.toggleMapPanel();
            sHeld.put(code, -2);
            return true;
        }
        // Another HUD UI blocks the keyboard: leave Esc to it.
        if (m.keyboardUiBlock() != null) return false;
        m.openPauseMenu();
        sHeld.put(code, -2);
        return true;
    }

    /** A toggle key pressed while its own screen is open closes that screen. */
    private static boolean closesOwnScreen(int action, String screens, String hud, CefOverlayManager m) {
        if (m == null) return false;
        final String screen;
        switch (action) {
            case A_INVENTORY: screen = "inventory"; break;
            case A_MAP:       // the map panel closes with its own toggle
                // The map and phone live in the HUD, not in Flutter. They close only when no
                // Flutter screen is reported and the HUD block names them.
                if (screens.isEmpty() && "mapPanel".equals(hud)) {
                    m.toggleMapPanel();
                    return true;
                }
                return false;
            case A_PHONE:     // the phone closes through the keyboard bridge
                if (screens.isEmpty() && "phone".equals(hud)) return m.keyboardBridge("closePhone");
                return false;
            case A_RADIAL: screen = "radial"; break;
            case A_SCOREBOARD: screen = "scoreboard"; break;
            case A_WEAPONS:   screen = "weapons"; break;
            case A_EMOTE: screen = "emote"; break;
            default: return false;
        }
        // Closing by toggle only works with no HUD block or the "menu" block. sFlutterScreens must
        // also be exactly this one name, so a report listing two screens never matches.
        if (hud != null && !"menu".equals(hud)) return false;
        if (screens.isEmpty()) return false;
        if (!screens.equals(screen)) return false;
        FlutterUiPort p = FlutterUiPort.peek(); // close the Flutter screen like Esc
        if (p == null) return false;
        // The result is ignored, and the key is treated as consumed once the call is made.
        p.keyCall("vsKeyEscape", null, result -> { });
        return true;
    }

    // ===== keyboard gate & focus =====

    /** A keyboard key that is neither from a gamepad nor a gamepad button. */
    private static boolean fromKeyboard(KeyEvent event) {
        // Both the keyboard and gamepad checks compare against the full source mask, since these
        // source values share bits.
        if ((event.getSource() & InputDevice.SOURCE_KEYBOARD) != InputDevice.SOURCE_KEYBOARD) return false;
        if ((event.getSource() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) return false;
        return !KeyEvent.isGamepadButton(event.getKeyCode());
    }

    /** A real, non-virtual alphabetic keyboard. */
    private static boolean physicalKeyboard(KeyEvent event) {
        InputDevice device = event.getDevice();
        return device != null && !device.isVirtual()
                && device.getKeyboardType() == InputDevice.KEYBOARD_TYPE_ALPHABETIC;
    }

    /** Is the user typing: Flutter chat input, a shown EditText with focus, or an IME accepting text? */
    private static boolean typing(Activity activity) {
        FlutterUiPort p = FlutterUiPort.peek();
        if (p != null && p.chatTypingNow()) return true;
        View focus = activity.getCurrentFocus();
        if (focus == null || focus instanceof SurfaceView) return false;
        if (focus instanceof EditText && focus.isShown()) return true;
        try {
            InputMethodManager ime = (InputMethodManager)
                    activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // An IME counts only when it is bound to the focused view and accepting text.
            return ime != null && ime.isActive(focus) && ime.isAcceptingText();
        } catch (Throwable t) {
            return false;
        }
    }

    // ===== injection =====

    /** Player state bits from the native side. 0 on any failure. */
    private static int localState() {
        try {
            return nativeLocalState();
        } catch (Throwable t) {
            return 0;
        }
    }

    /**
     * Inject the Android key of a GTA action into the game: the key the action is mapped to in the GTA
     * controls, or defaultKey when it has no mapping.
     */
    private static boolean inject(Activity activity, int physical, int gtaAction, int defaultKey) {
        int gtaKey = KeybindsMenu.gtaKeyOf(gtaAction);
        int game;
        // A mapped GTA key with no Android equivalent cancels the injection instead of falling
        // back to defaultKey. For example, game key 27 gives KEYCODE_TAB, and game key 1 gives 0,
        // so nothing is sent.
        if (gtaKey >= 0) {
            game = androidKeyOf(gtaKey);
            if (game <= 0) {
                Log.i(TAG, "[KEYS] GTA mapping " + gtaAction + " is on key " + gtaKey + " (no Android key): not sent");
                return false;
            }
        } else {
            game = defaultKey;
        }
        if (!deliver(activity, KeyEvent.ACTION_DOWN, game)) return false;
        long now = SystemClock.uptimeMillis();
        sInjected.put(physical, game);
        sInjectedAt.put(physical, now);
        sGameDown.put(game, now);
        // If the physical UP never comes, the watchdog releases the injected key.
        watchSoon(); // safety release if the real UP does not come
        Log.i(TAG, "[KEYS] inject down " + keyName(game) + " (for " + keyName(physical) + ", GTA mapping " + gtaAction + ")");
        return true;
    }

    /** Hand a synthesized key event to the activity's keyEvent method (found by reflection). */
    private static boolean deliver(Activity activity, int action, int androidCode) {
        try {
            if (sKeyEvent == null) {
                // The method is looked up once and cached. It must be public with the signature
                // (int, int, int, int, KeyEvent).
                sKeyEvent = activity.getClass().getMethod(
                        "keyEvent", int.class, int.class, int.class, int.class, KeyEvent.class);
            }
            long now = SystemClock.uptimeMillis();
            // The synthesized event has repeat count 0 and no meta state, so getUnicodeChar gives
            // the plain character.
            KeyEvent event = new KeyEvent(now, now, action, androidCode, 0);
            sKeyEvent.invoke(activity, action, androidCode, event.getUnicodeChar(), 0, event);
            return true;
        } catch (Throwable t) {
            Log.w(TAG, "[KEYS] game key " + androidCode + " not delivered: " + t);
            return false;
        }
    }

    // ===== Android key ↔ game key code =====
    //
    // Index = game key code, value = Android key code; 0 = no equivalent.

    private static final int[] OS_TO_ANDROID = new int[100];
    static {
        java.util.Arrays.fill(OS_TO_ANDROID, 0);
        OS_TO_ANDROID[0] = KeyEvent.KEYCODE_ESCAPE;
        // Game codes 14 to 23 map to KEYCODE_0 to KEYCODE_9.
        for (int i = 0; i < 10; i++) OS_TO_ANDROID[14 + i] = KeyEvent.KEYCODE_0 + i; // 0-9
        OS_TO_ANDROID[26] = KeyEvent.KEYCODE_DEL;
        OS_TO_ANDROID[27] = KeyEvent.KEYCODE_TAB;
        int[] letterRowQ = {KeyEvent.KEYCODE_Q, KeyEvent.KEYCODE_W, KeyEvent.KEYCODE_E, KeyEvent.KEYCODE_R,
                KeyEvent.KEYCODE_T, KeyEvent.KEYCODE_Y, KeyEvent.KEYCODE_U, KeyEvent.KEYCODE_I,
                KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_P};
        for (int s = 0; s < 10; s++) OS_TO_ANDROID[28 + s] = letterRowQ[s]; // q w e r t y u i o p
        OS_TO_ANDROID[41] = KeyEvent.KEYCODE_CAPS_LOCK;
        int[] letterRowA = {KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_S, KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_F,
                KeyEvent.KEYCODE_G, KeyEvent.KEYCODE_H, KeyEvent.KEYCODE_J, KeyEvent.KEYCODE_K, KeyEvent.KEYCODE_L};
        for (int i = 0; i < 9; i++) OS_TO_ANDROID[42 + i] = letterRowA[i]; // a s d f g h j k l
        OS_TO_ANDROID[53] = KeyEvent.KEYCODE_ENTER;
        OS_TO_ANDROID[54] = KeyEvent.KEYCODE_SHIFT_LEFT;
        int[] letterRowB = {KeyEvent.KEYCODE_Z, KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_V,
                KeyEvent.KEYCODE_B, KeyEvent.KEYCODE_N, KeyEvent.KEYCODE_M};
        for (int i = 0; i < 7; i++) OS_TO_ANDROID[55 + i] = letterRowB[i]; // z x c v b n m
        OS_TO_ANDROID[65] = KeyEvent.KEYCODE_SHIFT_RIGHT;
        OS_TO_ANDROID[66] = KeyEvent.KEYCODE_CTRL_LEFT;
        OS_TO_ANDROID[67] = KeyEvent.KEYCODE_ALT_LEFT;
        OS_TO_ANDROID[68] = KeyEvent.KEYCODE_SPACE;
        OS_TO_ANDROID[69] = KeyEvent.KEYCODE_ALT_RIGHT;
        OS_TO_ANDROID[70] = KeyEvent.KEYCODE_CTRL_RIGHT;
        OS_TO_ANDROID[79] = KeyEvent.KEYCODE_DPAD_UP;
        OS_TO_ANDROID[80] = KeyEvent.KEYCODE_DPAD_DOWN;
        OS_TO_ANDROID[81] = KeyEvent.KEYCODE_DPAD_LEFT;
        OS_TO_ANDROID[82] = KeyEvent.KEYCODE_DPAD_RIGHT;
        // Code 89 is skipped, so the numpad order here is 7 8 9, 4 5 6, 1 2 3, 0.
        int[] numpadKeys = {86, 87, 88, 90, 91, 92, 93, 94, 95, 96}; // numpad 7 8 9 4 5 6 1 2 3 0
        int[] androidKeys = {KeyEvent.KEYCODE_NUMPAD_7, KeyEvent.KEYCODE_NUMPAD_8, KeyEvent.KEYCODE_NUMPAD_9,
                KeyEvent.KEYCODE_NUMPAD_4, KeyEvent.KEYCODE_NUMPAD_5, KeyEvent.KEYCODE_NUMPAD_6,
                KeyEvent.KEYCODE_NUMPAD_1, KeyEvent.KEYCODE_NUMPAD_2, KeyEvent.KEYCODE_NUMPAD_3,
                KeyEvent.KEYCODE_NUMPAD_0};
        for (int i = 0; i < numpadKeys.length; i++) OS_TO_ANDROID[numpadKeys[i]] = androidKeys[i];
    }

    /** Game key code → Android key code. 0 = no equivalent. */
    public static int androidKeyOf(int gtaKey) {
        // Out-of-range codes give 0, the same as no equivalent.
        return gtaKey >= 0 && gtaKey < OS_TO_ANDROID.length ? OS_TO_ANDROID[gtaKey] : 0;
    }

    /** The game key code of an Android key; -1 if none. */
    public static int osKeyOf(int androidKey) {
        // Codes of 0 or less are rejected, so the 0 entries meaning no equivalent never match. If
        // a code appears twice, the lowest index is returned.
        if (androidKey <= 0) return -1;
        for (int i = 0; i < OS_TO_ANDROID.length; i++) {
            if (OS_TO_ANDROID[i] == androidKey) return i;
        }
        return -1;
    }

    /** Key name for the settings screen and the log. */
    public static String keyName(int androidKey) {
        switch (androidKey) {
            case KeyEvent.KEYCODE_ESCAPE: return "Esc";
            case KeyEvent.KEYCODE_ENTER: return "Enter";
            case KeyEvent.KEYCODE_NUMPAD_ENTER: return "Num Enter";
            case KeyEvent.KEYCODE_SPACE: return "Spasi";
            case KeyEvent.KEYCODE_TAB: return "Tab";
            case KeyEvent.KEYCODE_DEL: return "Backspace";
            case KeyEvent.KEYCODE_FORWARD_DEL: return "Delete";
            case KeyEvent.KEYCODE_SHIFT_LEFT: return "Shift kiri";
            case KeyEvent.KEYCODE_SHIFT_RIGHT: return "Shift kanan";
            case KeyEvent.KEYCODE_CTRL_LEFT: return "Ctrl kiri";
            case KeyEvent.KEYCODE_CTRL_RIGHT: return "Ctrl kanan";
            case KeyEvent.KEYCODE_ALT_LEFT: return "Alt kiri";
            case KeyEvent.KEYCODE_ALT_RIGHT: return "Alt kanan";
            case KeyEvent.KEYCODE_DPAD_UP: return "↑";
            case KeyEvent.KEYCODE_DPAD_DOWN: return "↓";
            case KeyEvent.KEYCODE_DPAD_LEFT: return "←";
            case KeyEvent.KEYCODE_DPAD_RIGHT: return "→";
            case KeyEvent.KEYCODE_PAGE_UP: return "Page Up";
            case KeyEvent.KEYCODE_PAGE_DOWN: return "Page Down";
            case KeyEvent.KEYCODE_MOVE_HOME: return "Home";
            case KeyEvent.KEYCODE_MOVE_END: return "End";
            case KeyEvent.KEYCODE_INSERT: return "Insert";
            case KeyEvent.KEYCODE_CAPS_LOCK: return "Caps Lock";
            case KeyEvent.KEYCODE_MINUS: return "-";
            case KeyEvent.KEYCODE_EQUALS: return "=";
            case KeyEvent.KEYCODE_LEFT_BRACKET: return "[";
            case KeyEvent.KEYCODE_RIGHT_BRACKET: return "]";
            case KeyEvent.KEYCODE_BACKSLASH: return "\\";
            case KeyEvent.KEYCODE_SEMICOLON: return ";";
            case KeyEvent.KEYCODE_APOSTROPHE: return "'";
            case KeyEvent.KEYCODE_GRAVE: return "`";
            case KeyEvent.KEYCODE_COMMA: return ",";
            case KeyEvent.KEYCODE_PERIOD: return ".";
            case KeyEvent.KEYCODE_SLASH: return "/";
            default:
                break;
        }
        String raw = KeyEvent.keyCodeToString(androidKey); // KEYCODE_NUMPAD_5, KEYCODE_F11
        if (raw == null) return "Tombol " + androidKey;
        // Examples: KEYCODE_F11 gives "F11", KEYCODE_A gives "A", KEYCODE_NUMPAD_5 gives "Num 5",
        // KEYCODE_NUMPAD_ADD gives "Num Add", and KEYCODE_MEDIA_PLAY gives "Media play".
        if (raw.startsWith("KEYCODE_")) raw = raw.substring(8);
        if (raw.length() == 1 || raw.matches("F\\d{1,2}")) return raw;
        if (raw.startsWith("NUMPAD_")) {
            String tail = raw.substring(7);
            return "Num " + (tail.length() == 1 ? tail : tail.charAt(0) + tail.substring(1).toLowerCase(Locale.US));
        }
        String words = raw.replace('_', ' ').toLowerCase(Locale.US);
        if (words.isEmpty()) return "Tombol " + androidKey;
        // Capitalize only the first letter.
        return Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }

    // ===== binding =====

    /** Can this key be bound to an action? Gamepad buttons, modifiers and system keys cannot. */
    public static boolean bindable(int code) {
        // The code must be in the range the platform defines.
        if (code <= 0 || code > KeyEvent.getMaxKeyCode()) return false;
        if (KeyEvent.isGamepadButton(code) || KeyEvent.isModifierKey(code)) return false;
        switch (code) {
            case KeyEvent.KEYCODE_UNKNOWN:
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_ENDCALL:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_POWER:
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_SEARCH:
            case KeyEvent.KEYCODE_VOLUME_MUTE:
            case KeyEvent.KEYCODE_APP_SWITCH:
            case KeyEvent.KEYCODE_SLEEP:
            case KeyEvent.KEYCODE_WAKEUP:
                return false;
            default:
                return true;
        }
    }

    // ===== access from the settings screen =====

    public static int count() {
        return IDS.length;
    }

    /** Assigned keys, freshly copied. */
    public static int[] keys(int action) {
        if (!sLoaded) load();
        int[] keys = sKeys[action];
        // A slot that was never filled reads as unbound.
        return keys != null ? keys.clone() : new int[0];
    }

    /** Default of an action (freshly copied). */
    public static int[] defaults(int action) {
        // Returns a copy, so callers cannot change DEFAULTS.
        return DEFAULTS[action].clone();
    }

    /** Is the action at its default binding? */
    public static boolean isDefault(int action) {
        // The comparison is by order, so the same keys in a different order do not count as
        // default.
        return java.util.Arrays.equals(keys(action), DEFAULTS[action]);
    }

    /** Action bound to the key, or -1. */
    public static int actionOfKey(int androidKey) {
        if (!sLoaded) load();
        Integer action = sByKey.get(androidKey);
        return action != null ? action : -1;
    }

    /** Key list for the sub-label, separated by " / ". */
    public static String keysText(int action) {
        int[] keys = keys(action);
        if (keys.length == 0) return "—";
        StringBuilder text = new StringBuilder();
        for (int key : keys) {
            if (text.length() > 0) text.append(" / ");
            text.append(keyName(key));
        }
        return text.toString();
    }

    /** Bind the action to one key (0 or less: unbind). Persists immediately. */
    public static void setKey(int action, int key) {
        if (!sLoaded) load();
        // Other actions keep this key too. If one with a lower index also has it, sByKey routes
        // the key to that action.
        sKeys[action] = key > 0 ? new int[] { key } : new int[0];
        rebuild();
        save();
    }

    /** Restore one action to its default keys, leaving out defaults already bound to another action. */
    public static void reset(int action) {
        if (!sLoaded) load();
        int[] d = DEFAULTS[action];
        int[] k = new int[d.length];
        int n = 0;
        for (int c : d) {
            Integer owner = sByKey.get(c);
            // Defaults already owned by another action are left out, so a reset never takes a key
            // away from another action.
            if (owner == null || owner == action) k[n++] = c;
        }
        sKeys[action] = java.util.Arrays.copyOf(k, n);
        rebuild();
        save();
    }

    /** Restore defaults for all actions and switch the app keys on. */
    public static void resetAll() {
        for (int k = 0; k < IDS.length; k++) sKeys[k] = DEFAULTS[k].clone();
        sEnabled = true;
        rebuild();
        save();
        applyNative();
    }

    /** The master switch of the app keys. */
    public static boolean enabled() {
        if (!sLoaded) load();
        return sEnabled;
    }

    /** Flip the master switch; persisted, pushed to the native side, held keys released. */
    public static void setEnabled(boolean on) {
        if (!sLoaded) load();
        sEnabled = on;
        save();
        applyNative();
        // Claims made under the old setting are ended, so a held voice key or injected key does
        // not outlive the switch.
        releaseAll();
    }

    /** Arm a rebinding capture: the next key goes to the listener (-1 for Esc). */
    public static void capture(Capture listener) {
        // The capture is used only while the keybinds menu is showing. Otherwise the next keyboard
        // DOWN drops it.
        sCapture = listener;
    }

    /** Release everything the held keys started and forget the claims. */
    private static void releaseAll() {
        Activity a = sActivity;
        for (Map.Entry<Integer, Integer> e : new HashMap<>(sHeld).entrySet()) {
            // Only non-negative claims started an action. Negative ones are only forgotten.
            if (e.getValue() >= 0 && a != null) release(a, e.getValue(), e.getKey());
        }
        sHeld.clear();
    }

    // ===== native keyboard gate =====

    /** Tell the native side whether to keep the keyboard over touches; false when not available. */
    private static native boolean nativeKeepKeyboard(boolean on);

    /** Local player state bits. */
    private static native int nativeLocalState();

    /** Let the game accept the real hardware keyboard. */
    private static native void nativeRealKeyboard();

    /** Push the master switch to the native side. */
    private static void applyNative() {
        try {
            // sNativeSent is set even when the native side reports the feature unavailable. Only a
            // thrown error leaves it false.
            boolean applied = nativeKeepKeyboard(sEnabled);
            sNativeSent = true;
            Log.i(TAG, "[KEYS] keyboard kept over touches: "
                    + (sEnabled ? (applied ? "on" : "not available") : "off"));
        } catch (Throwable t) {
            Log.i(TAG, "[KEYS] libviceside without the keyboard keep: " + t);
        }
    }

    /** The switch has been pushed to the native side at least once. */
    private static boolean sNativeSent;

    // ===== storage =====

    private static File file() {
        Activity a = sActivity;
        if (a == null) return null;
        File base = a.getExternalFilesDir(null);
        // Falls back to internal storage when external files are unavailable.
        if (base == null) base = a.getFilesDir();
        return base != null ? new File(new File(base, "SAMP"), "vs_appkeys.json") : null;
    }

    private static void load() {
        for (int k = 0; k < IDS.length; k++) sKeys[k] = DEFAULTS[k].clone();
        sEnabled = true;
        File file = file();
        // Without an activity there is no file location. Defaults are used and sLoaded stays
        // false, so load runs again once an activity is known.
        if (file == null) {
            rebuild();
            return;
        }
        sLoaded = true;
        if (file.isFile()) {
            String text = readText(file);
            boolean ok = false;
            try {
                // readText returns null for a file over 64 KiB or one that fails to read. The
                // empty string then fails to parse, and the file is handled as unreadable.
                JSONObject json = new JSONObject(text != null ? text : "");
                sEnabled = json.optBoolean("enabled", true);
                JSONObject keys = json.optJSONObject("keys");
                // A key is used by the first action that lists it; unbindable keys are skipped.
                HashSet<Integer> taken = new HashSet<>();
                int[][] parsed = new int[IDS.length][];
                // With no "keys" object, the defaults set above stay in place, but "enabled" is
                // still taken from the file.
                if (keys != null) {
                    for (int k = 0; k < IDS.length; k++) {
                        JSONArray array = keys.optJSONArray(IDS[k]);
                        if (array != null) {
                            // Each action keeps at most MAX_KEYS keys. For example, [T, T, F6, Y]
                            // for an action yields {T, F6}, because the duplicate T is skipped
                            // without using a slot.
                            int[] out = new int[Math.min(MAX_KEYS, array.length())];
                            int n = 0;
                            for (int i = 0; i < array.length() && n < out.length; i++) {
                                int keyCode = array.optInt(i, 0);
                                // taken is shared by all actions, so a key listed twice goes to
                                // the action earlier in IDS. Unbindable codes and JSON values that
                                // are not numbers (optInt gives 0) are dropped.
                                if (bindable(keyCode) && taken.add(keyCode)) out[n++] = keyCode;
                            }
                            parsed[k] = java.util.Arrays.copyOf(out, n);
                        }
                    }
                    // Action missing from the file: its defaults not taken by another action.
                    for (int k = 0; k < IDS.length; k++) {
                        if (parsed[k] == null) {
                            int[] src = DEFAULTS[k];
                            int[] out = new int[src.length];
                            int n = 0;
                            for (int keyCode : src) if (taken.add(keyCode)) out[n++] = keyCode;
                            parsed[k] = java.util.Arrays.copyOf(out, n);
                        }
                    }
                    System.arraycopy(parsed, 0, sKeys, 0, IDS.length);
                }
                ok = true;
            } catch (Throwable t) {
                Log.w(TAG, "[KEYS] bad " + file + " (" + t + "): defaults");
            }
            if (!ok) {
                // Unreadable file: defaults, and the file is moved aside as .bad.
                for (int k = 0; k < IDS.length; k++) sKeys[k] = DEFAULTS[k].clone();
                sEnabled = true;
                // An older .bad is deleted first so the rename has a free target. If the rename
                // still fails, the file is deleted so the next load does not fail on it again.
                File bad = new File(file.getPath() + ".bad");
                //noinspection ResultOfMethodCallIgnored
                bad.delete();
                if (!file.renameTo(bad)) //noinspection ResultOfMethodCallIgnored
                    file.delete();
            }
        }
        rebuild();
        Log.i(TAG, "[KEYS] app keys " + (sEnabled ? "on" : "off") + ", " + sByKey.size() + " keys bound");
    }

    private static void rebuild() {
        // A key bound to several actions belongs to the first one.
        sByKey.clear();
        for (int k = 0; k < IDS.length; k++) {
            if (sKeys[k] == null) continue;
            for (int keyCode : sKeys[k]) {
                // A key bound to several actions is dispatched only to the lowest action index.
                if (!sByKey.containsKey(keyCode)) sByKey.put(keyCode, k);
            }
        }
    }

    private static void save() {
        File file = file();
        if (file == null) return;
        try {
            JSONObject keys = new JSONObject();
            for (int k = 0; k < IDS.length; k++) {
                JSONArray array = new JSONArray();
                if (sKeys[k] != null) for (int keyCode : sKeys[k]) array.put(keyCode);
                keys.put(IDS[k], array);
            }
            JSONObject json = new JSONObject();
            json.put("version", VERSION);
            json.put("enabled", sEnabled);
            json.put("keys", keys);
            File dir = file.getParentFile();
            if (dir != null) //noinspection ResultOfMethodCallIgnored
                dir.mkdirs();
            // Write to a temporary file, then rename over the real one.
            File tmp = new File(file.getPath() + ".tmp");
            try (OutputStream out = new FileOutputStream(tmp)) {
                out.write(json.toString(2).getBytes(StandardCharsets.UTF_8));
            }
            // If renameTo cannot replace an existing file, the old file is deleted and the rename
            // is tried again.
            if (!tmp.renameTo(file)) { //noinspection ResultOfMethodCallIgnored
                file.delete();
                //noinspection ResultOfMethodCallIgnored
                tmp.renameTo(file);
            }
        } catch (Throwable t) {
            Log.w(TAG, "[KEYS] save failed: " + t);
        }
    }

    private static String readText(File file) {
        // Files over 64 KiB are not read at all.
        if (file.length() > 64 * 1024) return null;
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int read;
            while ((read = in.read(chunk)) > 0) buffer.write(chunk, 0, read);
            return buffer.toString("UTF-8");
        } catch (Throwable t) {
            return null;
        }
    }
}
