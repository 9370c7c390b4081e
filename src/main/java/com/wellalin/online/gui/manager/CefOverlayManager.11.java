package com.wellalin.online.gui.manager;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import com.wellalin.online.gui.view.TouchThroughWebView;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class CefOverlayManager {
    private static volatile boolean sFlutterGameTab = false;

    private static volatile int sPhoneCameraLens;

    /**
     * Handles "vs*" method channel calls coming from the Flutter UI. Returns true when the call
     * was answered here, false when it should be handled elsewhere.
     */
    private static boolean handleSmallScreenCall(
            CefOverlayManager mgr,
            String method,
            Object call,
            Object result
    ) throws Exception {
        // Only methods starting with "vs", plus menuState, get past this point; everything else is
        // left to other handlers.
        if (!method.startsWith("vs") && !"menuState".equals(method)) {
            return false;
        }
        // Arguments are read through the public field "arguments" on the call object. A call
        // object without that field throws to the caller.
        Object args = call.getClass().getField("arguments").get(call);
        switch (method) {
            case "vsTvPref": {
                // A non-numeric or missing value is ignored, but the call is still answered true.
                // The same holds for the other preference cases.
                Object quality = (args instanceof Map) ? ((Map<?, ?>) args).get("quality") : null;
                if (quality instanceof Number)
                    TvPlayer.setQuality(mgr == null ? null : mgr.mActivity, ((Number) quality).intValue());
                uiResult(result, true);
                return true;
            }
            case "vsSpeakerPref": {
                if (args instanceof Map) {
                    Object v = ((Map<?, ?>) args).get("volume");
                    if (v instanceof Number)
                        SpeakerAudio.setListenerVolume(mgr == null ? null : mgr.mActivity, ((Number) v).intValue());
                }
                uiResult(result, true);
                return true;
            }
            case "vsRunCommand": {
                // The command must be a String and a manager must exist; otherwise the UI gets
                // false.
                if (mgr != null && args instanceof String) {
                    mgr.dispatchRuntimeCommand((String) args);
                    uiResult(result, true);
                } else {
                    uiResult(result, false);
                }
                return true;
            }
            case "vsSelectWeapon": {
                if (args instanceof Number)
                    selectWeaponNative(Math.max(0, Math.min(46, ((Number) args).intValue())));
                uiResult(result, true);
                return true;
            }
            case "vsBridge": {
                Object bridgeResult = null;
                if (mgr != null && args instanceof Map) {
                    Map<?, ?> b = (Map<?, ?>) args;
                    Object name = b.get("method"), list = b.get("args");
                    // A missing or non-string name is passed as "", and non-list arguments as an
                    // empty list.
                    bridgeResult = mgr.callBridgeMethod(name instanceof String ? (String) name : "",
                            list instanceof List ? (List<?>) list : Collections.emptyList());
                }
                uiResult(result, bridgeResult);
                return true;
            }
            case "vsCreatorMusic":
                // Non-Map arguments are passed on as null.
                uiResult(result, CreatorMusic.call(args instanceof Map ? (Map) args : null));
                return true;
            case "vsMapEdSize": {
                if (args instanceof Map) {
                    Map<?, ?> sz = (Map<?, ?>) args;
                    Object m = sz.get("m"), w = sz.get("w"), d = sz.get("d"), h = sz.get("h");
                    if (m instanceof Number && w instanceof Number && d instanceof Number && h instanceof Number) {
                        MapEdGizmo.size(((Number) m).intValue(), ((Number) w).floatValue(),
                                ((Number) d).floatValue(), ((Number) h).floatValue());
                    }
                }
                uiResult(result, true);
                return true;
            }
            case "vsDialogAnswer": {
                if (mgr == null || !(args instanceof Map)) {
                    uiResult(result, false);
                    return true;
                }
                Map<?, ?> a = (Map<?, ?>) args;
                Object id = a.get("id"), btn = a.get("button"),
                        idx = a.get("item"), txt = a.get("input");
                if (!(id instanceof Number) || !(btn instanceof Number)) {
                    uiResult(result, false);
                    return true;
                }
                int did = ((Number) id).intValue(), dbtn = ((Number) btn).intValue();
                int dlgItem = (idx instanceof Number) ? ((Number) idx).intValue() : -1;
                String dlgTxt = (txt instanceof String) ? (String) txt : "";
                // The dialog is answered later on the main thread, while the UI gets true at once.
                // item defaults to -1 and input to "" when absent.
                mgr.mMainHandler.post(() -> mgr.answerGenericDialogFromUi(did, dbtn, dlgItem, dlgTxt));
                uiResult(result, true);
                return true;
            }
            case "vsWebStorage":
                // The answer comes later from the JavaScript callback. Without a manager or Map
                // arguments it is null at once.
                if (mgr != null && args instanceof Map) mgr.webStorage((Map<?, ?>) args, result);
                else uiResult(result, null);
                return true;
            case "menuState":
                if (args instanceof Map && Boolean.TRUE.equals(((Map<?, ?>) args).get("vsGame"))) {
                    sFlutterGameTab = true;
                }
                // Records the game-tab flag but returns false on purpose, so another handler still
                // answers menuState; returning true here would leave that call unanswered.
                return false;
            default:
                return false;
        }
    }

    /**
     * Answers through MethodChannel.Result.success by reflection. Any reflection failure
     * propagates to the caller.
     */
    private static void uiResult(Object res, Object v) throws Exception {
        Class.forName("io.flutter.plugin.common.MethodChannel$Result")
                .getMethod("success", Object.class).invoke(res, v);
    }

    private Object callBridgeMethod(String method, java.util.List<?> args) {
        // Only names in SMALL_SCREEN_BRIDGE may be called, and nothing is called before a bridge
        // instance is set.
        if (mBridgeInstance == null || !SMALL_SCREEN_BRIDGE.contains(method)) {
            Log.w("CefOverlayManager", "[UI] bridge method refused: " + method);
            return null;
        }
        // The first public method whose name and arity match and whose arguments all convert is
        // invoked. When a conversion fails, the next overload of the same name is tried.
        for (Method m : mBridgeInstance.getClass().getMethods()) {
            if (!m.getName().equals(method) || m.getParameterTypes().length != args.size()) continue;
            Class<?>[] pt = m.getParameterTypes();
            Object[] a = new Object[pt.length];
            boolean ok = true;
            for (int i = 0; i < pt.length && ok; i++) {
                Object v = args.get(i);
                if (pt[i] == int.class && v instanceof Number) a[i] = ((Number) v).intValue();
                else if (pt[i] == float.class && v instanceof Number) a[i] = ((Number) v).floatValue();
                else if (pt[i] == double.class && v instanceof Number) a[i] = ((Number) v).doubleValue();
                else if (pt[i] == long.class && v instanceof Number) a[i] = ((Number) v).longValue();
                else if (pt[i] == boolean.class && v instanceof Boolean) a[i] = v;
                else if (pt[i] == String.class) a[i] = v == null ? null : String.valueOf(v);
                else ok = false;
            }
            if (ok) {
                try {
                    Object r = m.invoke(mBridgeInstance, a);
                    // A Float result is widened to Double, so 1.5f goes back as 1.5, and the
                    // caller never sees a Float.
                    return (r instanceof Float) ? (Object) ((double) ((Float) r).floatValue()) : r;
                } catch (Throwable t) {
                    Log.w("CefOverlayManager", "[UI] bridge " + method + " failed", t);
                    return null;
                }
            }
        }
        Log.w("CefOverlayManager", "[UI] bridge method not found: " + method + "/" + args.size());
        return null;
    }

    private void webStorage(Map<?, ?> call, Object result) throws Exception {
        WebView w = null;
        // The first ready WebView in this priority order serves the storage call. If none is
        // ready, the caller gets null.
        for (String n : new String[]{"hud", "chat", "uikit", "textui"}) {
            WebView c = mWebViews.get(n);
            if (c != null && Boolean.TRUE.equals(mPageReady.get(n))) {
                w = c;
                break;
            }
        }
        if (w == null) {
            uiResult(result, null);
            return;
        }
        JSONObject setJs = new JSONObject();
        Object s = call.get("set");
        // Every value is stored as its string form, and a null value removes the key. For example,
        // {"a":1,"b":null} sets "a" to "1" and removes "b".
        if (s instanceof Map)
            for (Map.Entry<?, ?> e : ((Map<?, ?>) s).entrySet())
                setJs.put(String.valueOf(e.getKey()),
                        e.getValue() == null ? JSONObject.NULL : String.valueOf(e.getValue()));
        JSONArray getJs = new JSONArray();
        Object g = call.get("get");
        if (g instanceof java.util.List)
            for (Object k : (java.util.List<?>) g) getJs.put(String.valueOf(k));
        // The set and get payloads are spliced in as JSON literals, so keys and values are escaped
        // by the JSON serializer rather than pasted raw. A StorageEvent is dispatched by hand
        // because a localStorage write does not fire a storage event in the page that made it.
        String js = "(function(){var s=" + setJs + ",g=" + getJs + ",o={};try{"
                + "for(var k in s){var v=s[k];if(v===null)localStorage.removeItem(k);else localStorage.setItem(k,v);"
                + "try{window.dispatchEvent(new StorageEvent('storage',{key:k,newValue:v}));}catch(e){}}"
                + "for(var i=0;i<g.length;i++)o[g[i]]=localStorage.getItem(g[i]);"
                + "}catch(e){return null;}return JSON.stringify(o);})()";
        // evaluateJavascript hands back the script's value JSON-encoded, so the JSON.stringify
        // output arrives as a quoted string and nextValue yields a String. A script that returned
        // null, or a null callback value, parses to JSONObject.NULL, and the answer becomes null.
        w.evaluateJavascript(js, v -> {
            try {
                String out = null;
                try {
                    Object p = new JSONTokener(v == null ? "null" : v).nextValue();
                    if (p instanceof String) out = (String) p;
                } catch (Throwable ignored) {
                }
                uiResult(result, out);
            } catch (Throwable t) {
                // A failure to deliver the answer is only logged, because this runs in the
                // JavaScript callback after the method call has returned.
                Log.w("CefOverlayManager", "[UI] web storage answer failed", t);
            }
        });
    }

    private static String ownedWeaponsJson() {
        StringBuilder sb = new StringBuilder("[");
        try {
            int[] cur = nativeOwnedWeapons();
            if (cur != null) {
                // The native array is read as triples of id, ammo and a current flag; a trailing
                // partial triple is ignored. For example, [22,50,1,24,7,0] gives
                // [{"id":22,"ammo":50,"current":true},{"id":24,"ammo":7,"current":false}].
                for (int k = 0; k + 2 < cur.length; k += 3) {
                    if (sb.length() > 1) sb.append(',');
                    sb.append("{\"id\":").append(cur[k])
                            .append(",\"ammo\":").append(cur[k + 1])
                            .append(",\"current\":").append(cur[k + 2] != 0)
                            .append('}');
                }
            }
        } catch (UnsatisfiedLinkError e) {
            Log.w("CefOverlayManager", "[WEAPON] native weapon list unavailable");
        }
        sb.append(']');
        return sb.toString();
    }

    public static void selectWeaponNative(int weaponIndex) {
        try {
            nativeSelectWeapon(weaponIndex);
        } catch (UnsatisfiedLinkError e) {
            Log.w("CefOverlayManager", "[WEAPON] native weapon select unavailable");
        }
    }

    public static void phoneCameraLens(int lens) {
        // Only lenses 1 and 2 are valid; anything else turns the phone camera off.
        if (lens != 1 && lens != 2) {
            lens = 0;
        }
        // Turning the camera off when it is already off skips the native call. A repeated lens 1
        // or 2 still reaches native.
        if (lens == 0 && sPhoneCameraLens == 0) {
            return;
        }
        // The lens is stored before the native call, so it is recorded even when the native
        // library is unavailable.
        sPhoneCameraLens = lens;
        try {
            nativePhoneCamera(lens);
        } catch (UnsatisfiedLinkError e) {
            Log.w("CefOverlayManager", "[CAMERA] native phone lens unavailable");
        }
    }

    private final Activity mActivity;
    private final Handler mMainHandler;
    private String mCurrentActionKey = "Y";

    private long mLastMicClickTime = 0L;
    private long mLastHandsupClickTime = 0L;
    private long mLastPointClickTime = 0L;
    static final String[] RETIRED_HUD_BUTTONS = {"hud_f", "hud_handsup", "hud_point"};

    /**
     * A LinkedHashMap keeps slots in the order they were added.
     */
    private final Map<String, SlotConfig> mSlotConfigs = new LinkedHashMap<>();
    private final Map<String, WebView> mWebViews = new ConcurrentHashMap<>();
    private final Map<String, Boolean> mPageReady = new ConcurrentHashMap<>();

    private final Set<View> mGatedViews = new HashSet<>();
    private Object mBridgeInstance;

    private long mLastWeaponSwitchMs;

    /**
     * containerId and placeholderId stay 0 until resolved. Callers treat 0 as "no view".
     */
    public static class SlotConfig {
        public final String name;
        public final String containerName;
        public final String placeholderName;
        public final String assetPath;
        public final boolean touchThrough;
        public final boolean immediate;
        public final boolean opaque;
        public final int initialScale;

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

    public void showRadioOverlay() {
        showOverlay("radio", true);
        dispatchRuntimeCommand("/r");
    }

    public void bindNativeUiControls() {
        if (mActivity == null) return;
        // Runs on the main thread. Any failure in the outer block logs and skips the remaining
        // bindings. The inner try blocks keep an optional long-press binding from aborting the
        // rest.
        mMainHandler.post(() -> {
            try {

                int btnShortcutsMainId = mActivity.getResources().getIdentifier("btn_shortcuts_main", "id", mActivity.getPackageName());
                if (btnShortcutsMainId != 0) {
                    View btn = mActivity.findViewById(btnShortcutsMainId);
                    if (btn != null) {
                        btn.setOnClickListener(v -> {
                            Log.i("CefOverlayManager", "[CONTROLS] btn_shortcuts_main clicked -> opening radial");
                            collapseHudShortcutMenu();
                            showRadialOverlay();
                        });
                        btn.setOnLongClickListener(v -> {
                            showActionButtonSettingsDialog();
                            return true;
                        });
                    }
                }

                int shortMenuId = mActivity.getResources().getIdentifier("hud_shortcut_menu", "id", mActivity.getPackageName());

                int btn0Id = mActivity.getResources().getIdentifier("btn_0", "id", mActivity.getPackageName());
                int btn1Id = mActivity.getResources().getIdentifier("btn_1", "id", mActivity.getPackageName());
                int btn2Id = mActivity.getResources().getIdentifier("btn_2", "id", mActivity.getPackageName());
                int weaponWheelId = mActivity.getResources().getIdentifier("btn_weapon_wheel", "id", mActivity.getPackageName());
                int radioId = mActivity.getResources().getIdentifier("btn_radio", "id", mActivity.getPackageName());

                if (btn0Id != 0) {
                    View b0 = mActivity.findViewById(btn0Id);
                    if (b0 != null) b0.setOnClickListener(v -> {
                        collapseHudShortcutMenu();
                        openPauseMenu();
                    });
                }
                if (btn1Id != 0) {
                    View b1 = mActivity.findViewById(btn1Id);
                    if (b1 != null) b1.setOnClickListener(v -> {
                        collapseHudShortcutMenu();
                        showRadialOverlay();
                    });
                }
                if (btn2Id != 0) {
                    View b2 = mActivity.findViewById(btn2Id);
                    if (b2 != null) b2.setOnClickListener(v -> {
                        collapseHudShortcutMenu();
                        showRadialMenu("vehicle");
                    });
                }
                if (weaponWheelId != 0) {
                    View w = mActivity.findViewById(weaponWheelId);
                    if (w != null) w.setOnClickListener(v -> {
                        collapseHudShortcutMenu();
                        toggleWeaponWheelOverlay();
                    });
                }
                if (radioId != 0) {
                    View r = mActivity.findViewById(radioId);
                    if (r != null) r.setOnClickListener(v -> {
                        collapseHudShortcutMenu();
                        dispatchRuntimeCommand("/r");
                    });
                }

                int handBtnId = mActivity.getResources().getIdentifier("hud_action_hand_btn", "id", mActivity.getPackageName());
                int badgeId = mActivity.getResources().getIdentifier("hud_action_badge", "id", mActivity.getPackageName());
                if (handBtnId != 0) {
                    View hand = mActivity.findViewById(handBtnId);
                    if (hand != null) hand.setOnClickListener(v -> triggerActionHandTouch());
                }
                if (badgeId != 0) {
                    View badge = mActivity.findViewById(badgeId);
                    if (badge != null) badge.setOnClickListener(v -> triggerActionHandTouch());
                }

                bindActionClick("open_chat_button", v -> openChatInputFromButton());
                try {
                    int oc = mActivity.getResources().getIdentifier("open_chat_button", "id", mActivity.getPackageName());
                    if (oc != 0) {
                        View chatBtn = mActivity.findViewById(oc);
                        if (chatBtn != null) {
                            chatBtn.setOnLongClickListener(v -> {
                                openChatSettingsOverlay();
                                return true;
                            });
                        }
                    }
                } catch (Throwable ignored) {
                }

                bindActionClick("hud_y", v -> sendActionButtonSafely(1));
                bindActionClick("hud_f", v -> sendActionButtonSafely(2));
                bindActionClick("enter_passenger", v -> sendActionButtonSafely(15));
                bindActionClick("vehicle_lock_butt", v -> dispatchVehicleLockButton());

                bindActionClick("hud_radio_mic", v -> {
                    long now = System.currentTimeMillis();
                    // Taps within 400 ms of the last accepted one are dropped. A second tap 200 ms
                    // after the first does nothing.
                    if (now - mLastMicClickTime < 400) return;
                    mLastMicClickTime = now;
                    dispatchRuntimeCommand("/radiomic");
                });

                bindActionClick("hud_handsup", v -> {
                    long now = System.currentTimeMillis();
                    // Taps within 350 ms of the last accepted one are dropped.
                    if (now - mLastHandsupClickTime < 350) return;
                    mLastHandsupClickTime = now;
                    dispatchRuntimeCommand("/angkattangan");
                });

                bindActionClick("hud_point", v -> {
                    long now = System.currentTimeMillis();
                    if (now - mLastPointClickTime < 350) return;
                    mLastPointClickTime = now;
                    dispatchRuntimeCommand("/tunjuk");
                });

                // Must stay after the bindings above: it clears the listeners just set on hud_f,
                // hud_handsup and hud_point. setOnClickListener makes a view clickable again, so
                // retiring first would let a later binding revive them.
                retireHudActionButtons();

                bindActionClick("hud_weapon_switch", v -> {
                    // Uses uptime rather than wall-clock time, and taps within 300 ms are dropped.
                    long nowMs = SystemClock.uptimeMillis();
                    if (nowMs - mLastWeaponSwitchMs < 300) return;
                    mLastWeaponSwitchMs = nowMs;
                    toggleWeaponWheelOverlay();
                });
                try {
                    int wsId = mActivity.getResources().getIdentifier("hud_weapon_switch", "id", mActivity.getPackageName());
                    View wsBtn = (wsId != 0) ? mActivity.findViewById(wsId) : null;
                    if (wsBtn != null) {
                        // Long press cycles the weapon natively. Returning true consumes the
                        // press, so the click handler does not also open the wheel.
                        wsBtn.setOnLongClickListener(v -> {
                            try {
                                nativeCycleWeapon();
                            } catch (UnsatisfiedLinkError ignored) {
                            }
                            return true;
                        });
                    }
                } catch (Throwable ignored) {
                }

            } catch (Throwable t) {
                Log.w("CefOverlayManager", "[CEF] Error binding native UI controls", t);
            }
        });
    }

    private void bindActionClick(String resName, View.OnClickListener listener) {
        int id = mActivity.getResources().getIdentifier(resName, "id", mActivity.getPackageName());
        if (id != 0) {
            View v = mActivity.findViewById(id);
            if (v != null) {
                v.setOnClickListener(listener);
            }
        }
    }

    private void retireHudActionButtons() {
        for (String name : RETIRED_HUD_BUTTONS) {
            View v = namedView(name);
            if (v == null) continue;
            v.setOnClickListener(null);
            v.setOnLongClickListener(null);
            v.setClickable(false);
            v.setLongClickable(false);
            v.setFocusable(false);
            v.setVisibility(View.GONE);
            mGatedViews.remove(v);
        }
    }

    public void collapseHudShortcutMenu() {
        if (mActivity == null) return;
        mMainHandler.post(() -> {
            int shortMenuId = mActivity.getResources().getIdentifier("hud_shortcut_menu", "id", mActivity.getPackageName());
            if (shortMenuId != 0) {
                View shortView = mActivity.findViewById(shortMenuId);
                if (shortView != null) {
                    // Fades out over 150 ms, then hides. Alpha stays 0 afterwards, so whatever
                    // shows the menu again must restore it.
                    shortView.animate().alpha(0).setDuration(150).withEndAction(() -> shortView.setVisibility(View.GONE)).start();
                }
            }
        });
    }

    public void showActionButtonSettingsDialog() {
        Log.i("CefOverlayManager", "[CONTROLS] showActionButtonSettingsDialog invoked");
        showOverlay("toggle", true);
    }

    public void triggerActionHandTouch() {
        if (mActivity == null) return;
        try {
            Vibrator vibrator = (Vibrator) mActivity.getSystemService(android.content.Context.VIBRATOR_SERVICE);
            if (vibrator != null && vibrator.hasVibrator()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // VibrationEffect exists from API 26; older devices use the plain 35 ms
                    // vibrate.
                    vibrator.vibrate(VibrationEffect.createOneShot(35, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate(35);
                }
            }
        } catch (Throwable ignored) {
        }
        int handId = mActivity.getResources().getIdentifier("hud_action_hand_btn", "id", mActivity.getPackageName());
        if (handId != 0) {
            View handView = mActivity.findViewById(handId);
            if (handView != null) {
                // Press feedback: shrinks to 82% over 70 ms, then returns to full size over 120
                // ms.
                handView.animate().scaleX(0.82f).scaleY(0.82f).setDuration(70).withEndAction(() -> handView.animate().scaleX(1f).scaleY(1f).setDuration(120).start()).start();
            }
        }
        // The action key is trimmed and upper-cased, so " f " maps to 2. A null or unknown key
        // falls back to 1.
        int keyCode = 1;
        if (mCurrentActionKey != null) {
            String action = mCurrentActionKey.trim().toUpperCase(Locale.US);
            switch (action) {
                case "Y":
                case "YES":
                    keyCode = 1;
                    break;
                case "F":
                case "ENTER":
                case "SECONDARY":
                    keyCode = 2;
                    break;
                case "H":
                    keyCode = 13;
                    break;
                case "N":
                    keyCode = 14;
                    break;
                case "G":
                    keyCode = 15;
                    break;
                default:
                    keyCode = 1;
                    break;
            }
        }
        sendActionButtonSafely(keyCode);
    }

    public void openChatInputFromButton() {
        // The Flutter chat is used when it is drawn; otherwise the WebView chat is opened.
        FlutterUiPort flutter = FlutterUiPort.get(this, mActivity);
        if (flutter != null && flutter.chatDrawn()) {
            mMainHandler.post(flutter::openChatInput);
            return;
        }
        mMainHandler.post(() -> {
            try {
                SlotConfig slot = mSlotConfigs.get("chat");
                if (slot != null && slot.containerId != 0) {
                    View container = mActivity.findViewById(slot.containerId);
                    if (container != null) {
                        container.setVisibility(View.VISIBLE);
                        container.bringToFront();
                        // The container and the WebView are both raised, so the chat draws above
                        // its siblings.
                        container.setElevation(110f);
                    }
                }
                WebView chatWeb = ensureOverlayConfigured("chat");
                if (chatWeb != null) {
                    chatWeb.setVisibility(View.VISIBLE);
                    chatWeb.bringToFront();
                    chatWeb.setElevation(110f);
                    chatWeb.setFocusable(true);
                    chatWeb.setFocusableInTouchMode(true);
                    chatWeb.requestFocus();
                    // Modal and non-pass-through, so touches go to the chat while typing.
                    if (chatWeb instanceof TouchThroughWebView) {
                        ((TouchThroughWebView) chatWeb).setModalMode(true);
                        ((TouchThroughWebView) chatWeb).setInteractive(true);
                        ((TouchThroughWebView) chatWeb).setTouchPassThrough(false);
                    }
                    // The && guard keeps a page without ViceSideChatSync from throwing.
                    chatWeb.evaluateJavascript("window.ViceSideChatSync&&window.ViceSideChatSync({\"type\":\"ON_OPEN\"});", null);
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
                    if (imm != null) imm.showSoftInput(chatWeb, InputMethodManager.SHOW_IMPLICIT);
                }
            } catch (Throwable t) {
                Log.w("CefOverlayManager", "[CHAT] Error opening chat from button", t);
            }
        });
    }

}
