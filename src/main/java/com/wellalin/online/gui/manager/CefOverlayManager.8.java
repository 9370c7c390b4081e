package com.wellalin.online.gui.manager;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.wellalin.online.core.LegacyHudFilterLayout;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public final class CefOverlayManager {
    /** When set, the GAME tab of the Flutter menu shows Flutter's own game settings. */
    private static volatile boolean sFlutterGameTab;

    /** Horizontal position of each candidate client menu box, as a fraction of the HUD width. */
    private static final float[] MENU_BOX_X = {0.032f, 0.074f, 0.118f};

    /**
     * Stored-preference default meaning no box has been remembered yet, so the full scan starts at
     * box 0.
     */
    private static final int MENU_BOX_SAVED = -1;
    private final Activity mActivity;
    private final Handler mMainHandler;

    /** Latest payload stored per key. */
    private final Map<String, String> mLastPayloads = new ConcurrentHashMap<>();

    /** Payload of the vsEmptyGuns push currently being retried. */
    private String mEmptyGunsPayload;

    /** Views hidden while a menu is open, restored when it closes. */
    private final List<View> mMenuHiddenViews = new ArrayList<>();

    /**
     * True while the game settings frame is shown for the client menu's GAME tab.
     */
    private boolean mGameSettingsShown;

    private boolean mClientMenuOpen;
    /**
     * Reset on every menu entry.
     */
    private boolean mGameSettingsRequested;

    /** Consecutive client menu checks that did not see the GAME tab. */
    private int mGameTabMisses;

    /** Whether the Flutter menu is open. */
    private boolean mUiMenu;
    /**
     * Last tab reported by the Flutter menu; keepOverlaysAside reads it to decide which frames
     * stay visible.
     */
    private String mUiMenuTab;
    /** Until this uptime no reopened client menu is detected. */
    private long mMenuRedetectBlockedUntil;

    private MapOverviewView mMapOverview;

    /** Creates the map overview once and keeps it in the content view just below its topmost child. */
    private MapOverviewView ensureMapOverview() {
        ViewGroup content = (ViewGroup) mActivity.findViewById(android.R.id.content);
        if (content == null) {
            return null;
        }
        if (mMapOverview == null) {
            mMapOverview = new MapOverviewView(mActivity);
            mMapOverview.setVisibility(View.GONE);
        }
        int count = content.getChildCount();
        if (mMapOverview.getParent() == null) {
            // count was taken before the add, so index count-1 is just below the current topmost
            // child, or 0 when the content view is empty.
            content.addView(mMapOverview, Math.max(0, count - 1),
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else if (count > 1 && content.indexOfChild(mMapOverview) == count - 1) {
            // It ended up on top: move it back under the last child.
            content.removeView(mMapOverview);
            // After removeView there are count-1 children, so count-2 is just below the last one;
            // with 3 children and the overview at index 2, it ends at index 1 under the remaining
            // top child.
            content.addView(mMapOverview, count - 2,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return mMapOverview;
    }

    /**
     * Opens the pause menu through Flutter, falling back to tapping a client menu box.
     */
    public void openPauseMenu() {
        mMainHandler.post(() -> {
            hideRadialOverlay();
            hideOverlay("phone");
            if (mClientMenuOpen) {
                return;
            }
            invokeUi("openPauseMenu", null, ok -> {
                if (ok) {
                    return; // Flutter owns the menu
                }
                // Without a Flutter menu, tap the client menu box (the saved one first).
                int box = mActivity.getSharedPreferences("vice_ui_prefs", Activity.MODE_PRIVATE).getInt("wellalin_menu_box", MENU_BOX_SAVED);
                // A remembered box is tried alone and accepted on any high cover; with none stored
                // the scan starts at box 0 and moves through MENU_BOX_X.
                mMainHandler.postDelayed(() -> tryClientMenuBox(box >= 0 ? box : 0, box >= 0), 180);
            });
        });
    }

    /** Opens the character screen with a test payload; unknown kinds open the creation screen. */
    public void openCharacterTest(String kind) {
        // Only one of five fixed words is put into the JSON below, so no quoting or escaping is
        // needed.
        String safeKind = ("shop".equals(kind) || "barber".equals(kind)
                || "wardrobe".equals(kind) || "oplas".equals(kind))
                ? kind : "create";
        String payload = "{\"v\":1,\"test\":true,\"kind\":\"" + safeKind + "\"," +
                "\"gender\":\"male\",\"money\":999999,\"tone\":0,\"hair\":1,\"hairColour\":1," +
                "\"clothes\":[[27,1],[19,1],[48,1]]," +
                "\"overlays\":[[4,7,1,-1],[4,8,1,-1]]," +
                "\"owned\":[[27,1],[19,1],[48,1]]}";
        mMainHandler.post(() -> invokeUi("openCharacter", payload, ok -> {
            if (!Boolean.TRUE.equals(ok)) {
                Log.w("CefOverlayManager", "[UI] character test screen not available");
            }
        }));
    }

    /**
     * Pushes the stored payload for {@code key} to the vsPolBtn handler; with {@code retry}
     * a failed push is tried once more after 1.5 s. Does nothing while no payload is stored.
     */
    private void sendPoliceUi(String key, boolean retry) {
        String payload = mLastPayloads.get(key);
        if (payload == null) return;
        invokeUi("vsPolBtn", payload, ok -> {
            // The retry passes false, so a key is pushed at most twice per call.
            if (!Boolean.TRUE.equals(ok) && retry) mMainHandler.postDelayed(() -> sendPoliceUi(key, false), 1500);
        });
    }

    /**
     * Pushes the empty-gun list to the vsEmptyGuns handler, retrying every 1.5 s up to ten
     * times until the handler accepts it. A retry is dropped once a newer payload was sent.
     */
    private void sendEmptyGuns(String payload, int failures) {
        // Remembered before the push so a retry scheduled for an older payload can tell it has
        // been superseded.
        mEmptyGunsPayload = payload;
        invokeUi("vsEmptyGuns", payload, ok -> {
            if (Boolean.TRUE.equals(ok)) {
                return;
            }
            // failures starts the count of retries already made; pushes with failures 0 through 10
            // give eleven attempts in all.
            if (failures >= 10) {
                // ~15 s of retries without success: give up.
                Log.w("CefOverlayManager", "[EMPTYGUNS] vsui did not take dialog 20253");
                return;
            }
            mMainHandler.postDelayed(() -> {
                // A retry runs only while no different payload has been sent since; a new push
                // replaces this chain.
                if (payload.equals(mEmptyGunsPayload)) {
                    sendEmptyGuns(payload, failures + 1);
                }
            }, 1500);
        });
    }

    /**
     * Invokes a method on the Flutter {@code style.com/game} channel, reached reflectively through
     * the activity's {@code flutterEngine} field. {@code callback} gets true only when the handler
     * answers success with true, false on any other answer or failure.
     */
    @SuppressWarnings("unchecked")
    private void invokeUi(String vsUiMethod, Object args, Consumer<Boolean> callback) {
        try {
            Object engine = null;
            // getDeclaredField sees only the class itself, so the superclass chain is walked until
            // the field is found.
            for (Class<?> c = mActivity.getClass(); c != null && engine == null; c = c.getSuperclass()) {
                try {
                    Field f = c.getDeclaredField("flutterEngine");
                    f.setAccessible(true);
                    engine = f.get(mActivity);
                } catch (NoSuchFieldException ignored) {
                }
            }
            if (engine == null) {
                callback.accept(false);
                return;
            }
            Object executor = engine.getClass().getMethod("getDartExecutor").invoke(engine);
            Object messenger = executor.getClass().getMethod("getBinaryMessenger").invoke(executor);
            Class<?> channelCls = Class.forName("io.flutter.plugin.common.MethodChannel");
            Class<?> messengerCls = Class.forName("io.flutter.plugin.common.BinaryMessenger");
            Class<?> resultCls = Class.forName("io.flutter.plugin.common.MethodChannel$Result");
            Object channel = channelCls.getConstructor(messengerCls, String.class).newInstance(messenger, "style.com/game");
            // MethodChannel.Result is answered by a dynamic proxy, since the Flutter classes are
            // only reached by name.
            Object result = Proxy.newProxyInstance(resultCls.getClassLoader(),
                    new Class<?>[]{resultCls}, (proxy, m, a) -> {
                        // Object methods such as hashCode or toString are answered by this manager
                        // and never reach the callback.
                        if (m.getDeclaringClass() == Object.class) {
                            return m.invoke(this, a);
                        }
                        // error and notImplemented, or a success with anything but true, all count
                        // as false.
                        boolean ok = "success".equals(m.getName()) && a != null && Boolean.TRUE.equals(a[0]);
                        callback.accept(ok);
                        return null;
                    });
            channelCls.getMethod("invokeMethod", String.class, Object.class, resultCls).invoke(channel, vsUiMethod, args, result);
        } catch (Throwable t) {
            // Any reflective failure before the call is sent reports false at once, so the
            // callback may run synchronously.
            Log.w("CefOverlayManager", "[UI] " + vsUiMethod + " failed", t);
            callback.accept(false);
        }
    }

    /**
     * Handles a method call coming from the Flutter UI. {@code call} and {@code result} are the
     * Flutter MethodCall and MethodChannel.Result, used reflectively. Returns false when the
     * call is not handled here.
     */
    public static boolean handleUiCall(Object call, Object result) {
        try {
            // method is a public field on MethodCall; argument(String) is looked up once and
            // reused for every branch below.
            String method = (String) call.getClass().getField("method").get(call);
            Method arg = call.getClass().getMethod("argument", String.class);
            CefOverlayManager manager = getInstance();
            // vsUi calls go to FlutterUiPort even when no manager instance exists.
            if (method != null && method.startsWith("vsUi")) {
                return FlutterUiPort.handleCall(method, arg, call, result);
            }
            // Small-screen calls are checked before the named methods below, so they win on a
            // shared name.
            if (method != null && handleSmallScreenCall(manager, method, call, result)) {
                return true;
            }
            // Answers with the layout JSON itself, so it returns before the shared success(null)
            // at the end.
            if ("hudLayout".equals(method)) {
                if (manager == null) return false;
                Class.forName("io.flutter.plugin.common.MethodChannel$Result")
                        .getMethod("success", Object.class).invoke(result, manager.hudLayoutJson());
                return true;
            }
            if ("menuState".equals(method)) {
                Object open = arg.invoke(call, "open");
                if (manager != null) manager.onUiMenu(Boolean.TRUE.equals(open), (String) arg.invoke(call, "tab"));
            } else if ("openMap".equals(method)) {
                if (manager != null) manager.openMapPanel();
            } else if ("gameEmbedClear".equals(method)) {
                if (manager != null) manager.clearGameEmbed();
            } else if ("inventoryState".equals(method)) {
                Object open = arg.invoke(call, "open");
                if (manager != null) manager.onUiInventory(Boolean.TRUE.equals(open));
            } else if ("inventoryAsset".equals(method)) {
                if (manager == null) return false;
                Object savedName = arg.invoke(call, "name");
                manager.readInventoryAsset(savedName instanceof String ? (String) savedName : null, result);
                return true; // readInventoryAsset answers the result itself
            } else if ("nativeAction".equals(method)) {
                Object action = arg.invoke(call, "action");
                if (manager != null && action instanceof Number) {
                    manager.sendActionButtonSafely(((Number) action).intValue());
                }
            } else if ("dealerClosed".equals(method)) {
                if (manager != null) manager.mMainHandler.post(manager::onDealerClosedByUi);
            } else if ("radialCommand".equals(method)) {
                Object command = arg.invoke(call, "command");
                if (manager != null && command instanceof String) {
                    manager.dispatchRuntimeCommand((String) command);
                }
            } else if ("radialAction".equals(method)) {
                Object kind = arg.invoke(call, "kind");
                if (manager != null && kind instanceof String) {
                    manager.onRadialAction((String) kind, arg.invoke(call, "value"));
                }
            } else if ("radialState".equals(method)) {
                if (manager != null) {
                    manager.onFlutterRadialState(Boolean.TRUE.equals(arg.invoke(call, "open")),
                            Boolean.TRUE.equals(arg.invoke(call, "byPlayer")));
                }
            } else if ("radialWebPopup".equals(method)) {
                Object popup = arg.invoke(call, "popup");
                if (manager != null) {
                    manager.openRadialPagePopup(
                            (String) arg.invoke(call, "menu"),
                            popup instanceof String ? (String) popup : "");
                }
            } else if (("exitGame".equals(method) || "restartApp".equals(method)) && manager != null) {
                Activity app = manager.mActivity;
                boolean restart = "restartApp".equals(method);
                manager.mMainHandler.post(() -> {
                    if (restart) {
                        restartApp(app, "ui");
                    } else {
                        exitApp(app, "ui");
                    }
                });
            } else if ("openUrl".equals(method) && manager != null) {
                // A missing or non-string url becomes an empty string, which the prefix check
                // refuses.
                Object url = arg.invoke(call, "url");
                String target = url instanceof String ? (String) url : "";
                // Only WhatsApp links may be opened from the UI.
                if (!target.startsWith("https://wa.me/")
                        && !target.startsWith("https://api.whatsapp.com/")) {
                    Log.w("CefOverlayManager", "[UI] openUrl refused: " + target);
                } else {
                    Activity app = manager.mActivity;
                    manager.mMainHandler.post(() -> {
                        try {
                            Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
                            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            app.startActivity(open);
                        } catch (Throwable t) {
                            Log.w("CefOverlayManager", "[UI] openUrl failed", t);
                        }
                    });
                }
            } else if (!VoicePtt.onUiCall(method, call)) {
                return false;
            }
            // Every branch that reaches here is answered with success(null), including a refused
            // openUrl and calls ignored for lack of a manager.
            Class.forName("io.flutter.plugin.common.MethodChannel$Result")
                    .getMethod("success", Object.class).invoke(result, (Object) null);
            return true;
        } catch (Throwable t) {
            Log.w("CefOverlayManager", "[UI] call failed", t);
            return false;
        }
    }

    /**
     * Leaves the game: removes the activity's task and kills the process.
     */
    public static void exitApp(Activity activity, String via) {
        // The Throwable is only logged, to record which caller asked for the exit.
        android.util.Log.w("CefOverlayManager", "[EXIT] exit (" + via + ")",
            new Throwable("exit caller"));
        if (activity != null) {
            try {
                activity.finishAndRemoveTask();
            } catch (Throwable ignored) {
            }
        }
        // The process is killed even when no activity was given or finishing it threw.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Restarts the app: launches a fresh instance in a new task, finishes the activity
     * and kills the process.
     */
    public static void restartApp(Activity activity, String via) {
        android.util.Log.w("CefOverlayManager", "[EXIT] restart (" + via + ")");
        if (activity != null) {
            try {
                Intent launch = activity.getPackageManager()
                    .getLaunchIntentForPackage(activity.getPackageName());
                if (launch != null) {
                    // CLEAR_TASK with NEW_TASK starts the relaunched instance in a fresh task
                    // instead of on top of the one being finished.
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(launch);
                }
            } catch (Throwable t) {
                android.util.Log.e("CefOverlayManager", "[EXIT] relaunch failed", t);
            }
            // The activity is finished and the process killed even when the relaunch failed.
            try {
                activity.finish();
            } catch (Throwable ignored) {
            }
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /** Entry for native callers. */
    public static void exitApp(Activity activity) {
        exitApp(activity, "native");
    }

    public static void restartApp(Activity activity) {
        restartApp(activity, "channel");
    }

    public void notifyUi(String vsUiMethod) {
        invokeUi(vsUiMethod, null, ok -> {
        });
    }

    /** Called when the Flutter menu opens, closes or switches to another tab. */
    public void onUiMenu(boolean open, String tab) {
        // Runs on the main handler; with no HUD found the event is dropped, including a close.
        mMainHandler.post(() -> {
            LegacyHudFilterLayout hud = hudFilter();
            if (hud == null) return;
            if (!open) {
                // Restore the hidden overlays once when the menu closes.
                if (mUiMenu) {
                    mUiMenu = false;
                    leaveClientMenu(hud);
                }
            } else {
                // Stored before the overlays are hidden so keepOverlaysAside already sees the new
                // tab.
                mUiMenuTab = tab;
                if (!mUiMenu) {
                    mUiMenu = true;
                    mClientMenuOpen = true;
                    mGameSettingsRequested = false;
                    hud.setMenuMode(true);
                    // The hidden list starts empty for each Flutter menu session so only this
                    // session's views are restored on close.
                    mMenuHiddenViews.clear();
                    keepOverlaysAside(hud);
                    Log.i("CefOverlayManager", "[MENU] Flutter menu open (" + mMenuHiddenViews.size() + " overlays aside)");
                    // Keep the overlays aside until the menu reports closed.
                    watchUiMenu(hud);
                }
                // Game settings show only on the GAME tab.
                if ("GAME".equals(tab)) {
                    if (sFlutterGameTab) {
                        flutterGameSettings();
                    } else {
                        showGameSettings(hud);
                    }
                } else {
                    hideGameSettings();
                }
            }
        });
    }

    /**
     * Hides overlays again every 250 ms while the Flutter menu is open.
     */
    private void watchUiMenu(LegacyHudFilterLayout hud) {
        // Stops on its own once mUiMenu is cleared; one chain starts per open transition.
        mMainHandler.postDelayed(() -> {
            if (!mUiMenu) return;
            keepOverlaysAside(hud);
            watchUiMenu(hud);
        }, 250);
    }

    private LegacyHudFilterLayout hudFilter() {
        // getIdentifier returns 0 when no such id exists, in which case no HUD is returned.
        int id = mActivity.getResources().getIdentifier("interfaces_frame", "id", mActivity.getPackageName());
        View v = id != 0 ? mActivity.findViewById(id) : null;
        return v instanceof LegacyHudFilterLayout ? (LegacyHudFilterLayout) v : null;
    }

    /** Taps one candidate client menu box and waits for the menu to appear. */
    private void tryClientMenuBox(int box, boolean saved) {
        LegacyHudFilterLayout hud = hudFilter();
        if (hud == null || hud.getHeight() <= 0 || hud.getVisibility() != View.VISIBLE) {
            Log.w("CefOverlayManager", "[MENU] client HUD not ready, menu not opened");
            return;
        }
        // Cover before the tap is the baseline waitClientMenu compares against.
        float cover = clientMenuState(hud)[0];
        // Tap point in HUD pixels: with a 2000×1000 HUD, box 1 is tapped at (148, 311).
        hud.tapThrough(hud.getWidth() * MENU_BOX_X[box], hud.getHeight() * 0.3110f);
        Log.i("CefOverlayManager", "[MENU] client menu box " + box + " tapped (cover " + cover + ")");
        waitClientMenu(hud, box, saved, cover, 0);
    }

    private void waitClientMenu(LegacyHudFilterLayout hud, int box, boolean saved, float before, int attempt) {
        mMainHandler.postDelayed(() -> {
            // Polls every 150 ms, 20 checks at most, so about 3 s per box; a menu opened by any
            // other path ends the wait.
            if (mClientMenuOpen) {
                return;
            }
            float after = clientMenuState(hud)[0];
            // A high cover that rose after the tap means this box opened the menu; remember it.
            if (after >= 0.7f && (saved || after > before + 0.3f)) {
                Log.i("CefOverlayManager", "[MENU] box " + box + " opened the menu (cover " + after + ", " + (attempt + 1) * 150 + " ms)");
                if (!saved) {
                    mActivity.getSharedPreferences("vice_ui_prefs", Activity.MODE_PRIVATE).edit().putInt("wellalin_menu_box", box).apply();
                }
                enterClientMenu(hud);
            } else if (attempt < 19) {
                waitClientMenu(hud, box, saved, before, attempt + 1); // the menu may just take longer to render
            } else {
                // Only an unsaved scan moves on to the next box; a failing remembered box ends the
                // attempt.
                if (!saved && box + 1 < MENU_BOX_X.length) {
                    tryClientMenuBox(box + 1, false); // the box did not open the menu, move on
                } else {
                    Log.w("CefOverlayManager", "[MENU] client menu did not open (cover " + after + ")");
                }
            }
        }, 150);
    }

    private void enterClientMenu(LegacyHudFilterLayout hud) {
        mClientMenuOpen = true;
        mGameSettingsRequested = false;
        hud.setMenuMode(true);
        // Touch coordinates are fractions of the HUD; a tap in this band while settings are shown
        // clears the side embed in the toggle frame.
        hud.setMenuTouchListener((x, y) -> {
            if (mGameSettingsShown && x >= 0.175f && x < 0.390f && y >= 0.255f && y < 0.3356f) {
                WebView toggle = getWebView("toggle");
                if (toggle != null) toggle.evaluateJavascript("window.ViceSideEmbedClear&&ViceSideEmbedClear()", null);
            }
        });
        mMenuHiddenViews.clear();
        if (hud.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) hud.getParent();
            // Unlike keepOverlaysAside, this first pass also hides the toggle, ui_layout and
            // dialog frames.
            for (int i = 0; i < parent.getChildCount(); i++) {
                View v = parent.getChildAt(i);
                // SurfaceViews stay; every other visible sibling of the HUD is hidden
                if (v != hud && !(v instanceof SurfaceView) && v.getVisibility() == View.VISIBLE) {
                    v.setVisibility(View.INVISIBLE);
                    mMenuHiddenViews.add(v);
                }
            }
        }
        Log.i("CefOverlayManager", "[MENU] client menu open (" + mMenuHiddenViews.size() + " overlays aside)");
        // Watching begins after 200 ms, giving the menu time to settle before cover is sampled.
        mMainHandler.postDelayed(() -> watchClientMenu(hud, 0), 200);
    }

    private void watchClientMenu(LegacyHudFilterLayout hud, int closedTicks) {
        if (!mClientMenuOpen) {
            return;
        }
        float[] state = clientMenuState(hud);
        // Only a run of low-cover checks means the menu truly closed
        closedTicks = state[0] < 0.5f ? closedTicks + 1 : 0;
        // GAME tab misses are only counted on checks where the menu still looks open.
        if (closedTicks == 0) {
            mGameTabMisses = state[1] > 0f ? 0 : mGameTabMisses + 1;
            // The settings frame went away while the GAME tab is still up: show it again
            if (state[1] > 0f && mGameSettingsShown && !gameSettingsFrameVisible()) {
                mGameSettingsShown = false;
            }
            if (state[1] > 0f && !mGameSettingsShown) {
                showGameSettings(hud);
            } else if (mGameTabMisses >= 2 && mGameSettingsShown) {
                hideGameSettings(); // the GAME tab was missed twice in a row
            }
        }
        // Four low-cover checks in a row, about 1 s at 250 ms, or a HUD that is no longer visible
        // ends menu mode.
        if (closedTicks < 4 && hud.getVisibility() == View.VISIBLE) {
            keepOverlaysAside(hud);
            final int next = closedTicks;
            mMainHandler.postDelayed(() -> watchClientMenu(hud, next), 250);
            return;
        }
        leaveClientMenu(hud);
        // The client menu may show again; watch for it.
        watchMenuReopen(hud, 0, 0);
    }

    /** Hides every visible sibling of the HUD except SurfaceViews, the toggle frame, ui_layout and the
     *  dialog frame; on the EMOTE tab and small-screen tabs of the Flutter menu the uikit and notify frames stay too. */
    private void keepOverlaysAside(View hud) {
        if (!(hud.getParent() instanceof ViewGroup)) {
            return;
        }
        int toggleId = mActivity.getResources().getIdentifier("framewebtoggle", "id", mActivity.getPackageName());
        // Closing needs cover below 0.5 but opening needs at least 0.7 elsewhere, so values in
        // between neither open nor close.
        boolean viceSmallScreen = mUiMenu
                && ("EMOTE".equals(mUiMenuTab) || isSmallScreenCover(mUiMenuTab));
        int[] visibleOwn = viceSmallScreen ? new int[]{
                mActivity.getResources().getIdentifier("framewebuikit", "id", mActivity.getPackageName()),
                mActivity.getResources().getIdentifier("framewebnotify", "id", mActivity.getPackageName()),
                mActivity.getResources().getIdentifier("framewebdialog", "id", mActivity.getPackageName()),
        } : new int[0];
        int[] always = new int[]{
            mActivity.getResources().getIdentifier("ui_layout", "id", mActivity.getPackageName()),
            mActivity.getResources().getIdentifier("framewebdialog", "id", mActivity.getPackageName()),
        };
        ViewGroup parent = (ViewGroup) hud.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            if (v == hud || v instanceof SurfaceView || v.getId() == toggleId) {
                continue;
            }
            boolean kept = false;
            for (int id : visibleOwn) {
                // A resource that does not exist yields id 0 and keeps nothing.
                kept |= id != 0 && v.getId() == id;
            }
            for (int id : always) {
                kept |= id != 0 && v.getId() == id;
            }
            if (kept) {
                continue;
            }
            if (v.getVisibility() == View.VISIBLE) {
                v.setVisibility(View.INVISIBLE);
                // Called every 250 ms while a menu is open, so each view is listed once.
                if (!mMenuHiddenViews.contains(v)) {
                    mMenuHiddenViews.add(v);
                }
            }
        }
    }

    /** Watches for the client menu showing again after it closed; when it is seen open on two
     *  checks in a row, menu mode comes back. */
    private void watchMenuReopen(LegacyHudFilterLayout hud, int openedTicks, int ticks) {
        // At most 12 checks, about 3 s; a block set by closeClientMenuForScreen stops the chain
        // before it starts.
        if (mClientMenuOpen || ticks >= 12 || SystemClock.uptimeMillis() < mMenuRedetectBlockedUntil) {
            return;
        }
        mMainHandler.postDelayed(() -> {
            // The block is checked again when the delayed check runs, as it may have been set
            // after scheduling.
            if (mClientMenuOpen || SystemClock.uptimeMillis() < mMenuRedetectBlockedUntil) {
                return;
            }
            // Two open-looking checks in a row are needed, so one high sample while the menu fades
            // does not re-enter menu mode.
            int opened = clientMenuState(hud)[0] >= 0.7f ? openedTicks + 1 : 0;
            if (opened >= 2) {
                Log.i("CefOverlayManager", "[MENU] client menu still open, menu mode back");
                enterClientMenu(hud);
            } else {
                watchMenuReopen(hud, opened, ticks + 1);
            }
        }, 250);
    }

    /**
     * Closes an open Flutter or client menu so another screen can show.
     * Returns whether a menu was closed.
     */
    public boolean closeClientMenuForScreen() {
        if (!mClientMenuOpen) {
            return false;
        }
        if (mUiMenu) {
            // Fire and forget: local menu state is cleared at once without waiting for Flutter's
            // answer.
            invokeUi("closePauseMenu", null, ok -> {
            });
            LegacyHudFilterLayout hud = hudFilter();
            mUiMenu = false;
            if (hud != null) leaveClientMenu(hud);
            Log.i("CefOverlayManager", "[MENU] Flutter menu closed for a Side City screen");
            return true;
        }
        LegacyHudFilterLayout hud = hudFilter();
        if (hud == null) {
            return false;
        }
        // Here the default is 0 and an out-of-range stored value is clamped, so MENU_BOX_X is
        // never indexed outside its bounds.
        int box = mActivity.getSharedPreferences("vice_ui_prefs", Activity.MODE_PRIVATE).getInt("wellalin_menu_box", 0);
        if (box < 0 || box >= MENU_BOX_X.length) {
            box = 0;
        }
        // For 4 s watchMenuReopen ignores high cover, so the menu still on screen after this tap
        // is not taken as reopened.
        mMenuRedetectBlockedUntil = SystemClock.uptimeMillis() + 4000;
        hud.tapThrough(hud.getWidth() * MENU_BOX_X[box], hud.getHeight() * 0.3110f);
        leaveClientMenu(hud);
        Log.i("CefOverlayManager", "[MENU] client menu closed for a Side City screen");
        return true;
    }

    private void leaveClientMenu(LegacyHudFilterLayout hud) {
        mClientMenuOpen = false;
        hideGameSettings();
        hud.setMenuTouchListener(null);
        hud.setMenuMode(false);
        // Restore only views that are still hidden; others changed state on their own
        for (View v : mMenuHiddenViews) {
            // Views that became visible or gone while the menu was open keep that state; only
            // views still invisible are restored.
            if (v.getVisibility() == View.INVISIBLE) {
                v.setVisibility(View.VISIBLE);
            }
        }
        mMenuHiddenViews.clear();
        Log.i("CefOverlayManager", "[MENU] client menu closed, overlays back");
    }
}
